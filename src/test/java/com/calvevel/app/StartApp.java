package com.calvevel.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertTrue;

/**
 * The start command (README, "Start"): starts the local server and points the app's platform at
 * it, then runs the app on Robolectric as Android would: the Application of the manifest, then
 * its launcher activity, left at its first screen. It prints
 * the texts that screen shows. Where Robolectric's native graphics load (linux x86_64), it also
 * writes target/screenshots/start.png. Surefire runs it only when asked: -Dtest=StartApp.
 */
public class StartApp {

    /** How long the app runs on the main looper's clock before its screen is read. */
    static final Duration RUN_TIME = AppStart.FIRST_SCREEN;

    @Test
    public void start() {
        String arch = System.getProperty("os.arch");
        boolean nativeGraphics = System.getProperty("os.name").startsWith("Linux")
                && ("amd64".equals(arch) || "x86_64".equals(arch));
        System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(FirstScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        assertTrue(result.wasSuccessful());
    }

    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public static class FirstScreen {

        @Test
        public void run() throws Exception {
            Activity activity = AppStart.coreActivity(null);
            System.out.println("== local server at " + AppStart.server.baseUrl());
            System.out.println("== application " + RuntimeEnvironment.getApplication().getClass().getName());
            AppStart.runFor(RUN_TIME);
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getName() + " shows:");
            printTexts(root);

            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== screenshot: " + file);
            }
            AppStart.server.stop();
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
