// Stand-in for Firebase Realtime Database's snapshot: one node of the JSON tree, read once.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps one JSON node; typed getValue converts through Jackson, and only map nodes yield children,
 * so list nodes have none here.
 */
public class DataSnapshot {
    private final ObjectMapper mapper;
    private final String key;
    private final Object value;

    DataSnapshot(ObjectMapper mapper, String key, Object value) {
        this.mapper = mapper;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : mapper.convertValue(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot(mapper, (String) entry.getKey(), entry.getValue()));
        return children;
    }
}
