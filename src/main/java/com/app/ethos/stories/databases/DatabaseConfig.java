/*
 * Declares the two hooks a database setup supplies: creating its tables and upgrading them.
 */
package com.app.ethos.stories.databases;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseConfig
{
    public abstract void onCreate(SQLiteDatabase db) throws Exception;
    public abstract void onUpgrade(SQLiteDatabase db) throws Exception;
}
