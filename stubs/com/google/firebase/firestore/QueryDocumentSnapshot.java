/*
 * Stand-in for Firestore's QueryDocumentSnapshot: a document found by a query, which always exists.
 */
package com.google.firebase.firestore;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, String json) {
        super(id, json);
    }
}
