/*
 * Describes one roster row as Room stores it in the students table; the DAO reads and writes every
 * field through these getters and setters. parents is the only non-text field, turned to and from
 * text by Converters.
 */
package com.evvirio.school.bus.Models.Entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * A student of the bus roster. The uid is the student's key on the server; parents is stored as
 * JSON text through Converters.
 */
@Entity(tableName = "students")
public class Student {
    @PrimaryKey
    @NonNull
    private String uid;
    /**
     * The annotation marks the column NOT NULL in the table; the setter itself accepts null, and
     * the insert then fails.
     */
    @NonNull
    private String name;
    private String img;
    private String token;
    /**
     * Stored as one text column; a null map is written as NULL and read back as null, not as an
     * empty map.
     */
    private HashMap<String, Object> parents;
    /**
     * Primitive doubles, so a student without coordinates reads as 0.0 rather than null.
     */
    private double lat;
    private double lng;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public HashMap<String, Object> getParents() {
        return parents;
    }

    public void setParents(HashMap<String, Object> parents) {
        this.parents = parents;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
