// Replacement for the Firebase Realtime Database client: one value read from the database.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The value as that class, or null where it is absent or of another type. */
    public <T> T getValue(Class<T> type) {
        // Another type gives null here; Firebase converts or throws.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
