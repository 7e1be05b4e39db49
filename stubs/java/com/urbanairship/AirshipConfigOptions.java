// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: the options the app builds.
package com.urbanairship;

public class AirshipConfigOptions {
    public final boolean inProduction;
    public final String[] urlAllowList;

    AirshipConfigOptions(Builder builder) {
        inProduction = builder.inProduction;
        urlAllowList = builder.urlAllowList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean inProduction;
        private String[] urlAllowList = new String[0];

        public Builder setDevelopmentAppKey(String key) { return this; }
        public Builder setDevelopmentAppSecret(String secret) { return this; }
        public Builder setProductionAppKey(String key) { return this; }
        public Builder setProductionAppSecret(String secret) { return this; }
        public Builder setInProduction(boolean value) { inProduction = value; return this; }
        public Builder setDevelopmentLogLevel(int level) { return this; }
        public Builder setProductionLogLevel(int level) { return this; }
        public Builder setNotificationIcon(int icon) { return this; }
        public Builder setNotificationAccentColor(int color) { return this; }
        public Builder setDataCollectionOptInEnabled(boolean enabled) { return this; }
        public Builder setAnalyticsEnabled(boolean enabled) { return this; }
        public Builder setSite(String site) { return this; }
        public Builder setUrlAllowList(String[] urls) { urlAllowList = urls; return this; }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
