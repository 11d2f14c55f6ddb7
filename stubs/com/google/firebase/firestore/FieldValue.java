/*
 * Stand-in for Firestore's FieldValue: a change that the store applies to a field's current value.
 * Only arrayUnion is here: it adds each element that the array does not already hold.
 */
package com.google.firebase.firestore;

public class FieldValue {

    final Object[] unionElements;

    private FieldValue(Object[] unionElements) {
        this.unionElements = unionElements;
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(elements);
    }
}
