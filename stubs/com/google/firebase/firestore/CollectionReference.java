/*
 * Stand-in for Firestore's CollectionReference: a named collection of the in-memory store in
 * FirebaseFirestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /** Stores the object under a new random id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document(UUID.randomUUID().toString().replace("-", ""));
        firestore.write(path, reference.getId(), FirebaseFirestore.GSON.toJson(data));
        return Tasks.forResult(reference);
    }
}
