/*
 * Turns a Firestore query document into an HfUser, setting uuid from the document id, which
 * overrides any uuid stored in the document's fields.
 */
package com.quavidor.hellofriend.models;

import com.google.firebase.firestore.QueryDocumentSnapshot;

public class PojoFbDocMapping {

    public static HfUser getHfUser(QueryDocumentSnapshot queryDocumentSnapshot){
        HfUser hfUser =queryDocumentSnapshot.toObject(HfUser.class);
        hfUser.setUuid(queryDocumentSnapshot.getId());
        return hfUser;
    }


}
