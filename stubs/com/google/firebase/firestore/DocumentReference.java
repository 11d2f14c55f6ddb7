/*
 * Stand-in for Firestore's DocumentReference: one document of the in-memory store in
 * FirebaseFirestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

    /** Sets one top-level field; fails when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        synchronized (firestore) {
            String json = firestore.read(collection, id);
            if (json == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: no document " + collection + "/" + id));
            }
            JsonObject document = JsonParser.parseString(json).getAsJsonObject();
            document.add(field, FirebaseFirestore.GSON.toJsonTree(value));
            firestore.write(collection, id, document.toString());
        }
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(collection, id, listener);
    }
}
