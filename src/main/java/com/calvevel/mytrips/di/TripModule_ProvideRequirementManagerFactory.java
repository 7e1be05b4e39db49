/*
 * Supplies a RequirementManager from TripModule.INSTANCE.provideRequirementManager, which takes no
 * inputs. With no fields, one shared factory is enough, so create() returns the InstanceHolder
 * instance instead of allocating.
 */
package com.calvevel.mytrips.di;

import com.calvevel.mytrips.RequirementManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class TripModule_ProvideRequirementManagerFactory implements Factory<RequirementManager> {
  @Override
  public RequirementManager get() {
    return provideRequirementManager();
  }

  public static TripModule_ProvideRequirementManagerFactory create() {
    return InstanceHolder.getInstance();
  }

  public static RequirementManager provideRequirementManager() {
    return Preconditions.checkNotNullFromProvides(TripModule.INSTANCE.provideRequirementManager());
  }

  public static final class InstanceHolder {
    /**
     * Created once, when InstanceHolder is first used, and shared by every create() call after
     * that.
     */
    public static final TripModule_ProvideRequirementManagerFactory INSTANCE = new TripModule_ProvideRequirementManagerFactory();

    public static TripModule_ProvideRequirementManagerFactory getInstance() {
      return INSTANCE;
    }
  }
}
