/*
 * Stand-in for Cloud Firestore (com.google.firebase.firestore), which is not served here: an
 * in-memory document store shared by the whole process. Documents are kept as JSON written by
 * Gson, with dates as epoch milliseconds, so an object read back equals the one written. Results
 * come through real play-services Tasks, and snapshot listeners are called on the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    /** Dates travel as epoch milliseconds, so a round trip keeps them equal. */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** collection name, then document id, then the document's JSON. */
    private final Map<String, Map<String, String>> collections = new LinkedHashMap<>();
    private final Map<String, List<ListenerRegistrationImpl>> listeners = new LinkedHashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /**
     * Any path is accepted here, while the SDK throws for a null path or one with an even number
     * of segments.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Empties the store and drops every listener. */
    public synchronized void clear() {
        collections.clear();
        listeners.clear();
    }

    synchronized String read(String collection, String id) {
        Map<String, String> documents = collections.get(collection);
        return documents == null ? null : documents.get(id);
    }

    synchronized Map<String, String> readAll(String collection) {
        Map<String, String> documents = collections.get(collection);
        return documents == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(documents);
    }

    void write(String collection, String id, String json) {
        List<ListenerRegistrationImpl> toCall;
        synchronized (this) {
            Map<String, String> documents = collections.get(collection);
            if (documents == null) {
                documents = new LinkedHashMap<>();
                collections.put(collection, documents);
            }
            documents.put(id, json);
            List<ListenerRegistrationImpl> registered = listeners.get(collection + "/" + id);
            toCall = registered == null ? new ArrayList<ListenerRegistrationImpl>() : new ArrayList<>(registered);
        }
        for (ListenerRegistrationImpl registration : toCall) {
            registration.post(new DocumentSnapshot(id, json));
        }
    }

    synchronized ListenerRegistration listen(String collection, String id, EventListener<DocumentSnapshot> listener) {
        String key = collection + "/" + id;
        List<ListenerRegistrationImpl> registered = listeners.get(key);
        if (registered == null) {
            registered = new ArrayList<>();
            listeners.put(key, registered);
        }
        ListenerRegistrationImpl registration = new ListenerRegistrationImpl(key, listener);
        registered.add(registration);
        registration.post(new DocumentSnapshot(id, read(collection, id)));
        return registration;
    }

    private synchronized void unlisten(ListenerRegistrationImpl registration) {
        List<ListenerRegistrationImpl> registered = listeners.get(registration.key);
        if (registered != null) {
            registered.remove(registration);
        }
    }

    private class ListenerRegistrationImpl implements ListenerRegistration {
        private final String key;
        private final EventListener<DocumentSnapshot> listener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean removed = false;

        ListenerRegistrationImpl(String key, EventListener<DocumentSnapshot> listener) {
            this.key = key;
            this.listener = listener;
        }

        void post(final DocumentSnapshot snapshot) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        // The error is always null here; the SDK passes an exception when
                        // listening fails.
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            unlisten(this);
        }
    }
}
