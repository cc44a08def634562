package com.app.ethos.stories.utilities;

import android.content.Context;

import com.app.ethos.stories.databases.DatabaseUtil;

/**
 * Data controller: makes sure the shared database is open for the static DBTransactionFunctions
 * calls that follow, also where no activity opened it first (the download service).
 */
public class Data {

    public Data(Context context) {
        // The null config adds no tables beyond the base three. The call returns at once when this
        // application already has the helper.
        DatabaseUtil.init(context, Utilities.DB_NAME, Utilities.DB_VERSION, null);
    }
}
