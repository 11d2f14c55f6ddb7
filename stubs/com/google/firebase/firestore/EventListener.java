/*
 * Stand-in for Firestore's EventListener: called with each new snapshot.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
