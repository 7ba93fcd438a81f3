// Replacement for the Firebase Realtime Database client: a path, read with GET <url><path>.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.net.URL;
import java.util.Scanner;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** Reads the value once and hands it to the listener on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        // Firebase keeps listening and calls again on each change; this stub calls once.
        final Handler main = new Handler(Looper.getMainLooper());
        database.connection.execute(new Runnable() {
            public void run() {
                try {
                    final DataSnapshot snapshot = new DataSnapshot(
                            path.substring(path.lastIndexOf('/') + 1), new JSONTokener(read()).nextValue());
                    main.post(new Runnable() {
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (Exception e) {
                    // A 404 for an absent path lands here; Firebase gives onDataChange a null
                    // value instead.
                    main.post(new Runnable() {
                        public void run() {
                            listener.onCancelled(new DatabaseError());
                        }
                    });
                }
            }
        });
        return listener;
    }

    private String read() throws Exception {
        URL url = new URL(System.getProperty("firebase.database.url") + path + ".json");
        try (Scanner body = new Scanner(url.openStream(), "UTF-8")) {
            return body.useDelimiter("\\A").next();
        }
    }
}
