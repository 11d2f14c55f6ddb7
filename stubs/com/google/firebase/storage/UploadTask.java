/*
 * Stand-in for Firebase Storage's UploadTask: only its snapshot type, the result of putFile.
 */
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {
    }
}
