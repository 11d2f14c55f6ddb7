/*
 * Stand-in for Firestore's Query: the documents of one collection, optionally only those whose
 * top-level field equals a value.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final String path;
    private final String field;
    private final Object value;

    Query(FirebaseFirestore firestore, String path, String field, Object value) {
        this.firestore = firestore;
        this.path = path;
        this.field = field;
        this.value = value;
    }

    /**
     * This replaces any earlier filter, while in the SDK each whereEqualTo adds one, so that
     * chained calls must all match.
     */
    public Query whereEqualTo(String field, Object value) {
        return new Query(firestore, path, field, value);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        JsonElement wanted = FirebaseFirestore.GSON.toJsonTree(value);
        for (Map.Entry<String, String> entry : firestore.readAll(path).entrySet()) {
            if (field == null || wanted.equals(JsonParser.parseString(entry.getValue()).getAsJsonObject().get(field))) {
                documents.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
