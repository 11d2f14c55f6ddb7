/*
 * Stand-in for Firestore's DocumentReference: one document of the in-memory store in
 * FirebaseFirestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Unlike the SDK's tasks, which finish later, the tasks from set, get and update here are already
 * complete when the call returns.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> set(Object data) {
        firestore.write(collection, id, FirebaseFirestore.GSON.toJson(data));
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.read(collection, id)));
    }

    /**
     * Sets top-level fields, given as field, value, field, value...; an arrayUnion value adds its
     * missing elements to the array. Fails when the document does not exist.
     */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        synchronized (firestore) {
            String json = firestore.read(collection, id);
            if (json == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: no document " + collection + "/" + id));
            }
            JsonObject document = JsonParser.parseString(json).getAsJsonObject();
            setField(document, field, value);
            // A trailing field without a value is dropped here, while the SDK throws on an odd
            // count of arguments.
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                setField(document, (String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            }
            firestore.write(collection, id, document.toString());
        }
        return Tasks.forResult(null);
    }

    private static void setField(JsonObject document, String name, Object value) {
        if (!(value instanceof FieldValue)) {
            document.add(name, FirebaseFirestore.GSON.toJsonTree(value));
            return;
        }
        JsonArray array = document.has(name) && document.get(name).isJsonArray() ? document.getAsJsonArray(name) : new JsonArray();
        for (Object element : ((FieldValue) value).unionElements) {
            JsonElement tree = FirebaseFirestore.GSON.toJsonTree(element);
            if (!array.contains(tree)) {
                array.add(tree);
            }
        }
        document.add(name, array);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(collection, id, listener);
    }
}
