// Replacement for the Firebase Realtime Database client: reads the database in its REST form
// from the server that the system property firebase.database.url names.
package com.google.firebase.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    // One thread, so listeners are served in the order they were added, as one connection would.
    final ExecutorService connection = Executors.newSingleThreadExecutor();

    public static synchronized FirebaseDatabase getInstance() {
        // Needs no initialized FirebaseApp here, unlike Firebase, which throws without one.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
