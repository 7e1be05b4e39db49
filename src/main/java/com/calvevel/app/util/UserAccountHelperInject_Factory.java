/*
 * Dagger factory for UserAccountHelperInject. get() pulls a Context from the provider on each call
 * and passes it to the constructor, so every call returns a new instance. The static create and
 * newInstance are the entry points generated components use.
 */
package com.calvevel.app.util;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UserAccountHelperInject_Factory implements Factory<UserAccountHelperInject> {
    public final Provider<Context> contextProvider;

    public UserAccountHelperInject_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public UserAccountHelperInject get() {
        return newInstance(this.contextProvider.get());
    }

    public static UserAccountHelperInject_Factory create(Provider<Context> contextProvider) {
        return new UserAccountHelperInject_Factory(contextProvider);
    }

    public static UserAccountHelperInject newInstance(Context context) {
        return new UserAccountHelperInject(context);
    }
}
