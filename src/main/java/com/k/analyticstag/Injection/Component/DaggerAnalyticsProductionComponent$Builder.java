package com.k.analyticstag.Injection.Component;

import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsManager;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus;
import com.k.basemanager.Injection.Async.Producer.ProducerExecutor;
import com.k.basemanager.Injection.Async.Producer.ProducerHistoryHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters;

import dagger.internal.Preconditions;

/**
 * Builder for the analytics production component. Modules that are not set and have a
 * no-argument constructor are created by build(); the others must be passed in.
 */
public final class DaggerAnalyticsProductionComponent$Builder {
    /**
     * @deprecated The executor is injected by default and does not need to be set manually.
     */
    @Deprecated
    public final DaggerAnalyticsProductionComponent$Builder producerExecutor(ProducerExecutor unused) {
      // The argument is ignored; only a null value has an effect, failing the null check.
      Preconditions.checkNotNull(unused);
      return this;
    }

    /**
     * Not required to be set: build() creates a default instance when missing.
     */
    public ProducerHistoryHttpClient producerHistoryHttpClient;

    /**
     * Required: build() throws if this module is still null. The same holds for logger, tracking
     * parameters, privacy and event bus.
     */
    public ProducerConfig producerConfig;

    public ProducerLogger producerLogger;

    public ProducerTrackingParameters producerTrackingParameters;

    public ProducerPrivacy producerPrivacy;

    /**
     * Not required to be set: build() creates a default instance when missing.
     */
    public ProducerAnalyticsManager producerAnalyticsManager;

    /**
     * Not required to be set: build() creates a default instance when missing.
     */
    public ProducerAnalyticsHttpClient producerAnalyticsHttpClient;

    public ProducerEventBus producerEventBus;

    /**
     * Package-private; instances are obtained through
     * DaggerAnalyticsProductionComponent.builder().
     */
    DaggerAnalyticsProductionComponent$Builder() {}

    /**
     * Sets the module instance. Optional, since build() creates a default instance when none is set.
     */
    public final DaggerAnalyticsProductionComponent$Builder producerHistoryHttpClient(
        ProducerHistoryHttpClient producerHistoryHttpClient) {
      // Setters reject null immediately, so a module can be cleared only by assigning the public
      // field directly.
      this.producerHistoryHttpClient = Preconditions.checkNotNull(producerHistoryHttpClient);
      return this;
    }

    public final DaggerAnalyticsProductionComponent$Builder producerConfig(ProducerConfig producerConfig) {
      this.producerConfig = Preconditions.checkNotNull(producerConfig);
      return this;
    }

    public final DaggerAnalyticsProductionComponent$Builder producerLogger(ProducerLogger producerLogger) {
      this.producerLogger = Preconditions.checkNotNull(producerLogger);
      return this;
    }

    public final DaggerAnalyticsProductionComponent$Builder producerTrackingParameters(
        ProducerTrackingParameters producerTrackingParameters) {
      this.producerTrackingParameters =
          Preconditions.checkNotNull(producerTrackingParameters);
      return this;
    }

    public final DaggerAnalyticsProductionComponent$Builder producerPrivacy(ProducerPrivacy producerPrivacy) {
      this.producerPrivacy = Preconditions.checkNotNull(producerPrivacy);
      return this;
    }

    /**
     * Sets the module instance. Optional, since build() creates a default instance when none is set.
     */
    public final DaggerAnalyticsProductionComponent$Builder producerAnalyticsManager(
        ProducerAnalyticsManager producerAnalyticsManager) {
      this.producerAnalyticsManager = Preconditions.checkNotNull(producerAnalyticsManager);
      return this;
    }

    /**
     * Sets the module instance. Optional, since build() creates a default instance when none is set.
     */
    public final DaggerAnalyticsProductionComponent$Builder producerAnalyticsHttpClient(
        ProducerAnalyticsHttpClient producerAnalyticsHttpClient) {
      this.producerAnalyticsHttpClient = Preconditions.checkNotNull(producerAnalyticsHttpClient);
      return this;
    }

    public final DaggerAnalyticsProductionComponent$Builder producerEventBus(ProducerEventBus producerEventBus) {
      this.producerEventBus = Preconditions.checkNotNull(producerEventBus);
      return this;
    }

    /**
     * Defaults are written back into the builder fields. Calling build() twice therefore gives two
     * components that share the same default module instances.
     */
    public final AnalyticsProductionComponent build() {
      // History client, analytics manager and analytics HTTP client have no-argument constructors
      // and get a default; the other five modules must be supplied.
      if (producerHistoryHttpClient == null) {
        this.producerHistoryHttpClient = new ProducerHistoryHttpClient();
      }
      // checkBuilderRequirement throws IllegalStateException naming the class when the module was
      // never set.
      Preconditions.checkBuilderRequirement(producerConfig, ProducerConfig.class);
      Preconditions.checkBuilderRequirement(producerLogger, ProducerLogger.class);
      Preconditions.checkBuilderRequirement(producerTrackingParameters, ProducerTrackingParameters.class);
      Preconditions.checkBuilderRequirement(producerPrivacy, ProducerPrivacy.class);
      if (producerAnalyticsManager == null) {
        this.producerAnalyticsManager = new ProducerAnalyticsManager();
      }
      if (producerAnalyticsHttpClient == null) {
        this.producerAnalyticsHttpClient = new ProducerAnalyticsHttpClient();
      }
      Preconditions.checkBuilderRequirement(producerEventBus, ProducerEventBus.class);
      // Argument order must match the component constructor; all eight types differ, so a swap
      // fails to compile.
      return new DaggerAnalyticsProductionComponent(producerHistoryHttpClient, producerConfig, producerLogger, producerTrackingParameters, producerPrivacy, producerAnalyticsManager, producerAnalyticsHttpClient, producerEventBus);
    }
}
