package com.calvevel.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

import java.util.Date;

public class CalvevelResourceContext {

    /**
     * 6 h × 3600 s × 1000 ms = 21,600,000 ms.
     */
    private static long SIX_HOURS_IN_MILLISECONDS = 21600000;

    /**
     * This function checks if the expiration time has passed since the
     * last saved time. If no time was ever saved, it is considered to be
     * expired.
     * 
     * If the difference between the current time and the saved time is in
     * milliseconds > the expiration time (SIX_HOURS_IN_MILLISECONDS by
     * default), then the Resources will need to be reloaded from the server again.
     * 
     */
    public static boolean hasExpired(Context context) {
        boolean expired = false;

        SharedPreferences settings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.context.toString() , Context.MODE_PRIVATE);

        // retrieve the last time the resource context was loaded
        long lastTimeSaved = settings.getLong(CSharedPreferences.SharedPrefKey.LAST_DATE_TIME.toString(), 0);

        // expiration time is basically checked like this: currentTime - lastTimeSaved > EXPIRATION_TIME
        long currentTime = new Date().getTime();
        // 0 means never saved. The comparison is strict: saved at T and checked at exactly T +
        // 21,600,000 ms is still fresh, and one millisecond later it has expired. A clock set
        // backwards gives a negative difference, which counts as fresh.
        if(lastTimeSaved == 0 ||
        		(currentTime - lastTimeSaved) > CalvevelResourceContext.getExpirationTime(context))
        {
            expired = true;
        }

        return expired;
    }

    /**
     * Saves the last date/time data so that the expiration time can be computed
     * later on. You only need to call this function after a resource context load.
     */
    public static void saveLastDateTime(Context context)
    {
        // loads the permanent shared preferences
        SharedPreferences settings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.context.toString() , Context.MODE_PRIVATE);

        // put & save the Date value in it
        SharedPreferences.Editor editor = settings.edit();
        // Wall-clock milliseconds since the epoch, compared against new Date() in hasExpired.
        editor.putLong(CSharedPreferences.SharedPrefKey.LAST_DATE_TIME.toString(), new Date().getTime());
        editor.commit();
    }

    /**
     * Checks whether the application was destroyed. Returns true if the flag
     * was never set.
     */
    public static boolean wasDestroyed(Context context)
    {
        // retrieve the saved destroyed state
        SharedPreferences settings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.context.toString() , Context.MODE_PRIVATE);

        // Defaults to true, so a fresh install or cleared preferences read as destroyed.
        return settings.getBoolean(CSharedPreferences.SharedPrefKey.MAP_DESTROYED.toString(), true);
    }

    /**
     * Set the boolean field that indicates that the activity was destroyed.
     *
     * @param destroyed true if the Map Activity has been destroyed, false otherwise.
     */
    public static void setDestroyed(Context context , boolean destroyed)
    {
        // loads the permanent shared preferences
        SharedPreferences settings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.context.toString() , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // saves the destroyed state of the Map Activity
        editor.putBoolean(CSharedPreferences.SharedPrefKey.MAP_DESTROYED.toString(), destroyed);
        editor.commit();
    }

    /**
     * This method is only used for the expiration time debug function.
     */
    public static void debugSaveExpirationTime(Context context, long expirationTimeInMilliseconds)
    {
        // loads the permanent shared preferences
        SharedPreferences settings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.context.toString(), Context.MODE_PRIVATE);

        // put & save the Date value in it
        SharedPreferences.Editor editor = settings.edit();
        // Stored under DEBUG_EXPIRATION_TIME, which getExpirationTime prefers over the default.
        editor.putLong(CSharedPreferences.SharedPrefKey.DEBUG_EXPIRATION_TIME.toString(), expirationTimeInMilliseconds);
        editor.commit();
    }
    /**
     * Retrieves the expiration time for the map resources.
     * The lower the expiration time, the more requests there will be made to
     * the server.
     * @return a long integer that is the milliseconds unit of the time.
     */
    private static long getExpirationTime(Context context)
    {
        // By default, the expiration time is set to 6 hours.
        // For debugging purposes, another expiration time period in
        // milliseconds can be stored with debugSaveExpirationTime.

        SharedPreferences settings = context.getSharedPreferences( CSharedPreferences.SharedPrefFile.context.toString() , Context.MODE_PRIVATE);

        // A stored debug value replaces the six-hour default for all later checks until the file
        // is cleared.
        return settings.getLong(CSharedPreferences.SharedPrefKey.DEBUG_EXPIRATION_TIME.toString() , SIX_HOURS_IN_MILLISECONDS);
    }
}
