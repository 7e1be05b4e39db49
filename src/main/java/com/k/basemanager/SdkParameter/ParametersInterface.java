/*
 * Names the preferences file and the key prefix for stored SDK parameters.
 */
package com.k.basemanager.SdkParameter;

public class ParametersInterface {
    public final static String SHARED_PREFERENCE_KEY = "k_sp";
    public final static String SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX = "com_k_sdk_parameters_";
}
