/*
 * Fills the fragment's multiPathOptionUtilInject field: injectMembers asks the provider for a
 * value on every call and passes it to the static setter, which assigns the field directly.
 */
package com.calvevel.app.pages.options.contents.speed;

import com.calvevel.app.pages.options.MultiPathOptionUtilInject;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class MultiPathOptionsContentSpeedFragment_MembersInjector implements MembersInjector<MultiPathOptionsContentSpeedFragment> {
  /**
   * Whether each get returns a shared or a new instance depends on how MultiPathOptionUtilInject
   * is bound.
   */
  public final Provider<MultiPathOptionUtilInject> multiPathOptionUtilInjectProvider;

  public MultiPathOptionsContentSpeedFragment_MembersInjector(
      Provider<MultiPathOptionUtilInject> multiPathOptionUtilInjectProvider) {
    this.multiPathOptionUtilInjectProvider = multiPathOptionUtilInjectProvider;
  }

  public static MembersInjector<MultiPathOptionsContentSpeedFragment> create(
      Provider<MultiPathOptionUtilInject> multiPathOptionUtilInjectProvider) {
    return new MultiPathOptionsContentSpeedFragment_MembersInjector(multiPathOptionUtilInjectProvider);
  }

  @Override
  public void injectMembers(MultiPathOptionsContentSpeedFragment instance) {
    injectMultiPathOptionUtilInject(instance, multiPathOptionUtilInjectProvider.get());
  }

  /**
   * The annotation names the exact field this setter writes, and the value is stored without any
   * null check.
   */
  @InjectedFieldSignature("com.calvevel.app.pages.options.contents.speed.MultiPathOptionsContentSpeedFragment.multiPathOptionUtilInject")
  public static void injectMultiPathOptionUtilInject(
      MultiPathOptionsContentSpeedFragment instance,
      MultiPathOptionUtilInject multiPathOptionUtilInject) {
    instance.multiPathOptionUtilInject = multiPathOptionUtilInject;
  }
}
