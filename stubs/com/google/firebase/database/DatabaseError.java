// Replacement for the Firebase Realtime Database client: handed on when a read fails.
package com.google.firebase.database;

/**
 * Carries no code or message, unlike Firebase.
 */
public class DatabaseError {
}
