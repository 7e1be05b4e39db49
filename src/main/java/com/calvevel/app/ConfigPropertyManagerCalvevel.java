package com.calvevel.app;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A class that provide some properties to parameter Calvevel App.
 * 
 */
public class ConfigPropertyManagerCalvevel {

    // Debug tag.
    private static final String TAG = ConfigPropertyManagerCalvevel.class.getSimpleName();

// file definition

    /**
     * The relative path of the properties file.
     */
    private static final String CONFIG_PROPERTIES_FILE_PATH = "res/raw/platform_config_app.properties";

    // singleton
    private static ConfigPropertyManagerCalvevel INSTANCE;

    /**
     * The file is loaded once, and later changes to it are not reread.
     */
    public static synchronized ConfigPropertyManagerCalvevel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigPropertyManagerCalvevel();
        }

        return INSTANCE;
    }

// Properties handling

    // Properties to hold the configuration parameters.
    private final Properties mProperties = new Properties();

    /**
     * Constructs a new ConfigPropertyManager.
     */
    private ConfigPropertyManagerCalvevel() {

        // Parse configuration file
        this.parse(CONFIG_PROPERTIES_FILE_PATH);
    }

    /**
     * Parse the configuration file.
     * 
     * @param configPropertiesFilePath
     *            the configuration file path.
     */
    private void parse(final String configPropertiesFilePath) {
        // Load properties.
        try (InputStream is = getClass().getClassLoader().getResourceAsStream(configPropertiesFilePath)) {

            // Keeps every platform's keys with their prefixes, unlike PlatformAppConfig, which
            // reads the same file filtered.
            mProperties.load(is);
            Log.d(TAG, "The properties are now loaded");

            Log.d(TAG, "properties: " + mProperties);
        } catch (IOException e) {
            System.err.println("Failed to open microlog property file");
            e.printStackTrace();
        }
    }

    //
    // Enum and Functions to provide each Property
    //

    public enum PropertyKey {
        /**
         * Labels must match the key suffixes in the properties file, and toString supplies them
         * when keys are built.
         */
        xiti_siteid("xiti_siteid"),
        xiti_debug("xiti_debug"),
        smartad_prod("smartad_prod"),
        smartad_log("smartad_log");

        private String mLabel;

        /**
         * Constructor of this Enum
         * @param aLabel
         */
        PropertyKey(String aLabel) {
            mLabel = aLabel;
        }

        @Override
        public String toString() {
            return mLabel;
        }
    }

    /**
     * Return the property
     * @param platform platform name, used as the key prefix
     * @param propertyKey key
     * @return the value
     */
    public String getProperty(String platform, PropertyKey propertyKey) {
        // The platform is used as passed, not lowercased, so ("prod", xiti_siteid) reads
        // "prod.xiti_siteid". Returns null when the key is absent.
        String fullProperty = platform + "." + propertyKey;
        return mProperties.getProperty(fullProperty);
    }

    public boolean getBooleanProperty(String platform, PropertyKey propertyKey) {
        String property = getProperty(platform, propertyKey);
        // Only "true", in any letter case, gives true. Absent or other values give false.
        return Boolean.parseBoolean(property);
    }

}
