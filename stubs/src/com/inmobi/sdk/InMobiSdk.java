// Stand-in for the InMobi SDK's entry point (not served by any registry): the app's calls only.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    /**
     * Does nothing, unlike the SDK's init.
     */
    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel logLevel) {
    }
}
