/*
 * Stand-in for libnative.so, the crash-reporting library that NativeCrashManager loads (Breakpad
 * writing minidumps for App Center). setUpBreakpad keeps the minidump directory; nativeCrash
 * writes a minidump file there and aborts the process, as a native crash would.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static char dump_dir[4096];

JNIEXPORT void JNICALL
Java_com_calvevel_app_application_NativeCrashManager_setUpBreakpad(JNIEnv *env, jobject self, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(dump_dir, sizeof dump_dir, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL
Java_com_calvevel_app_application_NativeCrashManager_nativeCrash(JNIEnv *env, jobject self) {
    if (dump_dir[0] != '\0') {
        char file[4200];
        snprintf(file, sizeof file, "%s/%ld.dmp", dump_dir, (long) time(NULL));
        FILE *out = fopen(file, "w");
        if (out != NULL) {
            fputs("native crash requested by NativeCrashManager.nativeCrash\n", out);
            fclose(out);
        }
    }
    abort();
}
