// Stand-in for Firebase Realtime Database, which is not served here: an in-memory JSON tree,
// loaded at first use from the JSON file named by the system property firebase.data when set.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private Object root;

    private FirebaseDatabase() {
        String data = System.getProperty("firebase.data");
        try {
            if (data != null)
                root = mapper.readValue(new File(data), Object.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + data, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    /** A copy of the value at path, or null when there is none. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Puts a copy of value, as plain JSON, at path; null removes the node. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        // The change lands at once in local memory only, unlike Firebase, which syncs writes to
        // its server asynchronously.
        Object json = copy(value);
        if (path.isEmpty()) {
            root = json;
            return;
        }
        if (!(root instanceof Map))
            root = new LinkedHashMap<String, Object>();
        Map<String, Object> node = (Map<String, Object>) root;
        for (String key : path.subList(0, path.size() - 1)) {
            if (!(node.get(key) instanceof Map))
                node.put(key, new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) node.get(key);
        }
        String last = path.get(path.size() - 1);
        // Removing a last child leaves an empty map that read returns, while Firebase drops empty
        // nodes so the parent reads null.
        if (json == null)
            node.remove(last);
        else
            node.put(last, json);
    }

    private Object copy(Object value) {
        try {
            return value == null ? null : mapper.readValue(mapper.writeValueAsBytes(value), Object.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a JSON value: " + value, e);
        }
    }
}
