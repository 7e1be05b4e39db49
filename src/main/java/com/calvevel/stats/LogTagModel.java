/*
 * Parses one log tag. The platform path and the post template get their own fields, and every
 * other key except tagId becomes a parameter template, even when its value is empty.
 */
package com.calvevel.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class LogTagModel implements Serializable {
    public static final String PLATFORM_KEY = "platform";
    public static final String POST_KEY = "post";
    public final String tagId;
    public String platform;
    public String postData;
    public final HashMap<String,String> parameters = new HashMap<>();

    public LogTagModel(String tagId, JSONObject jsonObject) {
        this.tagId = tagId;
        platform = TagLayoutManager.getStringOrEmpty(jsonObject, PLATFORM_KEY);
        postData = TagLayoutManager.getStringOrEmpty(jsonObject, POST_KEY);
        // These keys are removed from the caller's JSONObject after being read. The object passed
        // in is therefore changed, and the loop below never sees platform, post or tagId.
        jsonObject.remove(PLATFORM_KEY);
        jsonObject.remove(POST_KEY);

        // remove what has been loaded
        jsonObject.remove(TagLayoutManager.TAG_ID_KEY);

        // fill the parameters map with all other parameters.
        Iterator<String> iterator = jsonObject.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            parameters.put(key, TagLayoutManager.getStringOrEmpty(jsonObject, key));
        }

    }

    @Override
    public String toString() {
        return "LogTagModel{" +
                "mTagId='" + tagId + '\'' +
                ", mPlatform='" + platform + '\'' +
                ", mPostData='" + postData + '\'' +
                ", mParameters=" + parameters +
                '}';
    }
}
