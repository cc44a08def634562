/*
 * Payload types for database results: a read row as a string-to-string map, an insert's long value
 * and an update's int value.
 */
package com.app.ethos.stories.databases;

import java.util.HashMap;

public class DBResponseDataWrapper {

    public static class ReadResponseData {
        public HashMap<String, String> data = new HashMap<>();
    }

    public static class InsertResponseData {
        public long data;
    }

    public static class UpdateResponseData {
        public int data;
    }
}
