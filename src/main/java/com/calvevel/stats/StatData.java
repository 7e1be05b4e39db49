/*
 * Holds the tag id and the token map that StatDispatcher hands unchanged to every sender.
 */
package com.calvevel.stats;

import java.util.HashMap;

public class StatData {

    public String tagId;
    public HashMap<String, String> params;

    public StatData(String lTagId, HashMap<String, String> lParams){
        this.tagId = lTagId;
        this.params = lParams;
    }

    public String getTagId() {
        return tagId;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

}
