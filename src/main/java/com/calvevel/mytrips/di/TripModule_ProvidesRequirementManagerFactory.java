/*
 * Supplies a RequirementManagerImpl from TripModule.INSTANCE.providesRequirementManager. It is
 * separate from TripModule_ProvideRequirementManagerFactory, which yields the RequirementManager
 * type through a different module method. Having no fields, it is shared through InstanceHolder.
 */
package com.calvevel.mytrips.di;

import com.calvevel.mytrips.RequirementManagerImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class TripModule_ProvidesRequirementManagerFactory implements Factory<RequirementManagerImpl> {
  @Override
  public RequirementManagerImpl get() {
    return providesRequirementManager();
  }

  public static TripModule_ProvidesRequirementManagerFactory create() {
    return InstanceHolder.getInstance();
  }

  public static RequirementManagerImpl providesRequirementManager() {
    // A null result from the module throws here.
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.providesRequirementManager());
  }

  public static final class InstanceHolder {
    public static final TripModule_ProvidesRequirementManagerFactory INSTANCE = new TripModule_ProvidesRequirementManagerFactory();

    public static TripModule_ProvidesRequirementManagerFactory getInstance() {
      return INSTANCE;
    }
  }
}
