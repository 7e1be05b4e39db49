package com.pellenia;

/**
 * Settings of the collection; a null field leaves the current value (see DataXYPreferences.applyConfiguration).
 */
public class ConfigurationBase {
    public Boolean mEnable;
    /** Interval between two deliveries, in milliseconds. */
    public Long mInterval;
    /** Longest wait before a delivery is due, in milliseconds. */
    public Long mMaximumInterval;
    /** Points needed before a batch is stored for delivery. */
    public Integer mMinimumNbPoints;
}
