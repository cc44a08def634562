/*
 * Holds database results: a read gives a count plus a list of row maps, and an insert or update
 * result wraps one numeric value from DBResponseDataWrapper.
 */
package com.app.ethos.stories.databases;

import java.util.ArrayList;

public class DBResponseDataTypes {
    public static class Response {
        public int count;
    }

    public static class ReadResponse extends Response {
        public ArrayList<DBResponseDataWrapper.ReadResponseData> responsedata = new ArrayList<>();
    }

    public static class InserResponse {
        public DBResponseDataWrapper.InsertResponseData responsedata;
    }

    public static class UpdateResponse {
        public DBResponseDataWrapper.UpdateResponseData responsedata;
    }
}
