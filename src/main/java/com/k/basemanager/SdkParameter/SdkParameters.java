package com.k.basemanager.SdkParameter;

import java.util.ArrayList;

/**
 * The SDK parameters sent by the server, in its order: each has a key, a type ("bool", "int",
 * "long", "float", "string" or "string_dictionary") and its value as text.
 */
public class SdkParameters extends ArrayList<SdkParameters.SdkParameterEntry>
{
    public static class SdkParameterEntry
    {
        public final String mKey;
        public final String mType;
        public final String mValue;

        public SdkParameterEntry(String key, String type, String value)
        {
            mKey = key;
            mType = type;
            mValue = value;
        }

        public String getKey() { return mKey; }

        public String getType() { return mType; }

        public String getValue() { return mValue; }
    }
}
