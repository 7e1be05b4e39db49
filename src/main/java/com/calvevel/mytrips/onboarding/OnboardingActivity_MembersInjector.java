/*
 * Fills OnboardingActivity's requirementManagerImpl field. injectMembers pulls one
 * RequirementManagerImpl from the Provider given at construction and writes it through the static
 * injectRequirementManagerImpl. Callers that already hold a value can also use that static method
 * directly.
 */
package com.calvevel.mytrips.onboarding;

import com.calvevel.mytrips.RequirementManagerImpl;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class OnboardingActivity_MembersInjector implements MembersInjector<OnboardingActivity> {
  public final Provider<RequirementManagerImpl> requirementManagerImplProvider;

  public OnboardingActivity_MembersInjector(
      Provider<RequirementManagerImpl> requirementManagerImplProvider) {
    this.requirementManagerImplProvider = requirementManagerImplProvider;
  }

  public static MembersInjector<OnboardingActivity> create(
      Provider<RequirementManagerImpl> requirementManagerImplProvider) {
    return new OnboardingActivity_MembersInjector(requirementManagerImplProvider);
  }

  @Override
  public void injectMembers(OnboardingActivity instance) {
    // get() runs once per injected instance, so whether activities share one object depends on the
    // Provider's scope.
    injectRequirementManagerImpl(instance, requirementManagerImplProvider.get());
  }

  @InjectedFieldSignature("com.calvevel.mytrips.onboarding.OnboardingActivity.requirementManagerImpl")
  public static void injectRequirementManagerImpl(OnboardingActivity instance,
      RequirementManagerImpl requirementManagerImpl) {
    // A direct field write, so the field must not be private to OnboardingActivity; it must be
    // visible to this package.
    instance.requirementManagerImpl = requirementManagerImpl;
  }
}
