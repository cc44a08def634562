/*
 * Static helpers: the database name and version Data opens the shared database with, text-to-int
 * parsing that falls back to 0, a connectivity check, string preferences kept in one private file,
 * and the path of the app's files directory.
 */
package com.app.ethos.stories.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utilities {
    public static final String DB_NAME = "ethos_stories.db";
    public static final int DB_VERSION = 1;
    /**
     * Both preference methods open this same file name, so a value set through one is read back by
     * the other.
     */
    private static final String PREFERENCES = "ethos_stories";

    /**
     * Database values come as text, and SQL NULL as "null": anything that is not a whole number
     * reads as 0.
     */
    public static int parseToInt(String value) {
        // Integer.parseInt throws for null, "null" or "1.5", and each of these lands on 0; "12"
        // gives 12.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline instead of throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getSharedPreferences(Context context, String key) {
        // An unset key reads as "", so a check such as "1".equals stays false until the key is
        // set.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * The app's own files directory, ending in "/".
     */
    public static String getVideoDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }
}
