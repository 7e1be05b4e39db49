/*
 * Sends each StatData to two senders in order, AtSender then LogSender. An exception from one
 * sender is printed and does not stop the other.
 */
package com.calvevel.stats;

import com.calvevel.utils.Logger;

import java.util.ArrayList;

public class StatDispatcher {

    public ArrayList<HitSender> senders;

    public StatDispatcher() {
        senders = new ArrayList<>();
        senders.add(new AtSender());
        senders.add(new LogSender());
    }

    public void dispatch(StatData data) {
        // params must be non-null, since this call is outside the try.
        Logger.v("Data : " + data.getParams().toString());

        for (HitSender sender : senders) {
            try {
                sender.send(data.getTagId(), data.getParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
