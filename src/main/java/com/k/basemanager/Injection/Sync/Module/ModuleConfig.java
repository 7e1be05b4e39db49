/*
 * Builds the Config binding from a logger tag, app token and secret given at construction, plus an
 * injected Context. The token and secret are lowercased before Config is created, and a null tag
 * falls back to "k.log".
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.k.basemanager.Config;

import dagger.Module;
import dagger.Provides;

@Module(includes = ModuleApp.class)
public class ModuleConfig {

    public Optional<String> mLoggerTag = null;
    public Optional<String> mAppToken = null;
    public Optional<String> mSecret = null;

    public ModuleConfig(@NonNull String aLoggerTag,
                        @NonNull String aAppToken,
                        @NonNull String aSecret) {
        mLoggerTag = Optional.fromNullable(aLoggerTag);
        // Optional.of throws NullPointerException here for a null token or secret, while the tag
        // above accepts null through fromNullable.
        mAppToken = Optional.of(aAppToken);
        mSecret = Optional.of(aSecret);
    }

    @Provides
    public Config getConfig(Context aContext) {
        // Each call replaces the stored values with lowercased ones, so the fields change after
        // the first call. Repeating it gives the same result: "AbC" becomes "abc", and "abc" stays
        // "abc".
        mAppToken = mAppToken.transform(new Function<String, String>() {
            @Override
            public String apply(@NonNull String input) {
                return input.toLowerCase();
            }
        });
        mSecret = mSecret.transform(new Function<String, String>() {
            @Override
            public String apply(@NonNull String input) {
                return input.toLowerCase();
            }
        });
        return new Config(aContext,
                mLoggerTag.or("k.log"),
                mAppToken.get(),
                mSecret.get());
    }
}
