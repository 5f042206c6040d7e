// Stand-in for Firebase Realtime Database (a host service that can't be had here): an error.
package com.google.firebase.database;

/**
 * A failed read or write. The in-memory tree has no rules and no network, so it accepts every
 * read and write and never makes one: completion listeners get null.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
