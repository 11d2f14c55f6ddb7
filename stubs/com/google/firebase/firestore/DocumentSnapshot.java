/*
 * Stand-in for Firestore's DocumentSnapshot: a document's id and its JSON at read time, or no
 * data when the document does not exist.
 */
package com.google.firebase.firestore;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final String json;

    DocumentSnapshot(String id, String json) {
        this.id = id;
        this.json = json;
    }

    public boolean exists() {
        return json != null;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        if (json == null) {
            return null;
        }
        return FirebaseFirestore.GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public <T> T toObject(Class<T> valueType) {
        return json == null ? null : FirebaseFirestore.GSON.fromJson(json, valueType);
    }
}
