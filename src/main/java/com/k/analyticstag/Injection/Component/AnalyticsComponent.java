package com.k.analyticstag.Injection.Component;

import com.k.analyticstag.KAnalyticsTag;

/**
 * Injects KAnalyticsTag's BaseManager dependencies; DaggerAnalyticsComponent implements it.
 */
public interface AnalyticsComponent {
  void Inject(KAnalyticsTag client);
}
