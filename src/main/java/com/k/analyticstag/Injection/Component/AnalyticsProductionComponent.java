package com.k.analyticstag.Injection.Component;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Produces the analytics manager and the history client asynchronously;
 * DaggerAnalyticsProductionComponent implements it.
 */
public interface AnalyticsProductionComponent {
  ListenableFuture getAnalyticsManager();

  ListenableFuture getHistoryClient();
}
