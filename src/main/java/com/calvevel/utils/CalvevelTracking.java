/*
 * Keeps two identifiers in preferences, an application ID and a client ID, each created as a
 * random UUID when read while the stored value is empty. Every method is synchronized on the
 * class, so a read that finds nothing holds the lock while generating and concurrent first reads
 * get the same ID.
 */
package com.calvevel.utils;

import android.content.Context;

import java.util.UUID;

public final class CalvevelTracking {

    /**
     * Returns what updateMID returns rather than the generated string, unlike generateIdClient.
     */
    public synchronized static String generateApplicationId(Context context) {
        String applicationId = UUID.randomUUID().toString();

        return saveApplicationId(context, applicationId);
    }

    public synchronized static String generateIdClient(Context context) {
        String idClient = UUID.randomUUID().toString();

        saveIdClient(context, idClient);

        return idClient;
    }

    public synchronized static String getApplicationId(Context context) {
        String applicationId = PreferencesHelper.getInstance(context.getApplicationContext()).getMID();

        if ("".equals(applicationId)) {
            applicationId = generateApplicationId(context);
        }

        return applicationId;
    }

    public synchronized static String getIdClient(Context context) {
        String idClient = PreferencesHelper.getInstance(context.getApplicationContext()).getIdClient();

        if ("".equals(idClient)) {
            idClient = generateIdClient(context);
        }

        return idClient;
    }

    public synchronized static void saveIdClient(Context context, String idClient) {
        PreferencesHelper.getInstance(context.getApplicationContext()).setIdClient(idClient);
    }

    public synchronized static String saveApplicationId(Context context, String applicationId) {
        return PreferencesHelper.getInstance(context.getApplicationContext()).updateMID(applicationId);
    }

}
