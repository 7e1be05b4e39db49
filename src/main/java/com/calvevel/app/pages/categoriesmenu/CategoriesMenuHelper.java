/*
 * Keeps the local categories table in step with a bundled asset file and a remote JSON document.
 * Each source is wrapped in a lazy Single<String> that yields the JSON text or null.
 * importCategories reads it on the io scheduler, imports on the computation scheduler and reports
 * an UpdateResult to the optional callback on the main thread. fetchOrUpdateCategories seeds an
 * empty database from the asset first and then, whatever that result, chains a remote update,
 * which skips the download unless the server's Last-Modified is newer than the stored timestamp.
 */
package com.calvevel.app.pages.categoriesmenu;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.utils.Logger;
import com.calvevel.utils.PreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONException;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Use for updating and fetching categories menu
 */
public final class CategoriesMenuHelper {
    /**
     * Outcome of one import: SUCCESS after the import returns, NO_CHANGE when the source yielded
     * null, ERROR on a JSON failure; each maps to one callback method.
     */
    public enum UpdateResult {
        SUCCESS,
        NO_CHANGE,
        ERROR
    }

    public static final String categoriesAssetPath = "hexamenu/hexagone.mobile.json";

    public static void updateCategories(Context context, CategoriesMenuUpdateCallback updateCallback) {
        updateCategoriesFromRemote(context, updateCallback);
    }

    /**
     * Load the items of the Categories menu from the assets if the data base is empty, then update them
     * from remote; otherwise only update from remote.
     *
     * @param context        App context
     * @param updateCallback Callback called on categories menu update
     */
    public static void fetchOrUpdateCategories(final Context context,
                                               @Nullable final CategoriesMenuUpdateCallback updateCallback) {
        // The emptiness check opens and closes its own database synchronously on the calling
        // thread, before anything is scheduled.
        if (isDatabaseEmpty(context)) {
            // Each of the three outcomes of the asset load, an error included, continues with the
            // remote update, so the caller's callback hears only the remote step.
            loadCategoriesFromAssets(context, new CategoriesMenuUpdateCallback() {
                @Override
                public void onCategoriesMenuUpdateError() {
                    updateCategories(context, updateCallback);
                }

                @Override
                public void onCategoriesMenuUpdateNoChange() {
                    updateCategories(context, updateCallback);
                }

                @Override
                public void onCategoriesMenuUpdateSuccess() {
                    updateCategories(context, updateCallback);
                }
            });
        } else {
            updateCategoriesFromRemote(context, updateCallback);
        }
    }

    public static boolean isDatabaseEmpty(Context context) {
        CategoriesMenuDataBase db = new CategoriesMenuDataBase(context).open();
        boolean result = db.countCategoriesMenuItems() == 0;
        db.close();
        return result;
    }

    public static void loadCategoriesFromAssets(Context context,
                                                CategoriesMenuUpdateCallback updateCallback) {
        importCategories(context, readAssetCategories(context), updateCallback);
    }


    public static void fetchCategories(Context context) {
        fetchOrUpdateCategories(context, null);
    }

    /**
     * Parse the String stream
     *
     * @param inputStream String inputStream
     * @return a String object
     * @throws IOException Are thrown if any I/O errors occurs
     */
    @VisibleForTesting
    public static String parseFromInputStream(InputStream inputStream) throws IOException {
        // Uses the platform default charset. readLine drops line terminators, so lines are joined
        // with no separator: lines "[1," and "2]" become "[1,2]". Closing the reader in finally
        // also closes the wrapped stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String inputLine;
            StringBuilder builder = new StringBuilder();
            while ((inputLine = reader.readLine()) != null)
                builder.append(inputLine);
            return builder.toString();
        } finally {
            reader.close();
        }
    }

    public static Single<String> readAssetCategories(final Context context) {
        // Nothing is read until subscription; an IOException is printed and turned into null,
        // which importCategories reports as NO_CHANGE rather than ERROR.
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                try {
                    return parseFromInputStream(context.getAssets().open(categoriesAssetPath));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }


    public static void importCategories(Context context, Single<String> single,
                                        @Nullable final CategoriesMenuUpdateCallback updateCallback) {
        // Opened synchronously on the caller's thread and closed in both terminal handlers before
        // the callback runs.
        final CategoriesMenuDataBase database = new CategoriesMenuDataBase(context).open();
        single
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Func1<String, UpdateResult>() {
                    @Override
                    public UpdateResult call(String categories) {
                        // Null means the source had nothing to import.
                        if (categories == null) {
                            return UpdateResult.NO_CHANGE;
                        }

                        try {
                            database.importCategories(categories);
                            return UpdateResult.SUCCESS;
                        } catch (JSONException e) {
                            // Only JSONException becomes ERROR here; any other exception,
                            // including an IOException from the download, ends in onError, which
                            // also calls the error callback.
                            Logger.e(e);
                            return UpdateResult.ERROR;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<UpdateResult>() {
                    @Override
                    public void onSuccess(UpdateResult result) {
                        database.close();
                        // A null callback comes from fetchCategories; the database is closed
                        // either way.
                        if (updateCallback == null)
                            return;

                        switch (result) {
                            case SUCCESS:
                                updateCallback.onCategoriesMenuUpdateSuccess();
                                break;
                            case NO_CHANGE:
                                updateCallback.onCategoriesMenuUpdateNoChange();
                                break;
                            case ERROR:
                                updateCallback.onCategoriesMenuUpdateError();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        database.close();
                        Logger.e(error);
                        if (updateCallback != null) {
                            updateCallback.onCategoriesMenuUpdateError();
                        }
                    }
                });
    }


    public static Single<String> downloadCategories(final Context context) {
        // Runs the request on subscription. Example: a stored last update of 1000 and a
        // Last-Modified of 2000 leads to a download; equal values, or a missing header, which
        // getLastModified reports as 0, return null instead.
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                PreferencesHelper preferences = PreferencesHelper.getInstance(context);
                long lastUpdate = preferences.getCategoriesLastUpdate();
                String urlString = PlatformConfig.getUrlCategoriesMenu();
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    long lastModified = connection.getLastModified();
                    if (lastUpdate < lastModified) {
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String categories = parseFromInputStream(connection.getInputStream());
                            // The new Last-Modified value is saved as soon as the body is read,
                            // before importCategories parses it.
                            preferences.saveCategoriesMenuLastUpdate(lastModified);
                            return categories;
                        } else {
                            // A response other than 200 throws, which reaches onError and the
                            // error callback.
                            throw new IOException(connection.getResponseMessage());
                        }
                    } else {
                        Logger.d("categories has not changed");
                        return null;
                    }
                } finally {
                    // Disconnects on every path, including the null return and thrown exceptions.
                    connection.disconnect();
                }
            }
        });
    }

    public static void updateCategoriesFromRemote(Context context,
                                                  @Nullable final CategoriesMenuUpdateCallback updateCallback) {
        importCategories(context, downloadCategories(context), updateCallback);
    }
}
