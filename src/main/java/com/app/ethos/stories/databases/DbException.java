/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.app.ethos.stories.databases;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }
}
