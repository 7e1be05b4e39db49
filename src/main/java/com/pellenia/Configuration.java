package com.pellenia;

/**
 * A configuration built step by step.
 */
public class Configuration extends ConfigurationBase {

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder enable(boolean enable) {
            configuration.mEnable = enable;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
