// Stand-in for Firebase Realtime Database (a host service that can't be had here): bad writes.
package com.google.firebase.database;

/** Thrown at once by a write whose value the database can't store. */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
