/*
 * Converts map fields to JSON text for storage in Room columns and back again.
 */
package com.evvirio.school.bus.Models.LocalStorage;

import android.arch.persistence.room.TypeConverter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Converters {
    @TypeConverter
    public static HashMap<String, Object> fromString(String value) {
        HashMap<String,Object> map=new HashMap<>();
        try {
            // Malformed text is printed and gives the map built so far, usually empty; nested
            // values stay JSONObject or JSONArray.
            JSONObject object=new JSONObject(value);
            Iterator<String> iterator=object.keys();
            while (iterator.hasNext()){
                String key=iterator.next();
                map.put(key,object.get(key));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return map;
    }

    @TypeConverter
    public static String fromMap(HashMap value) {
        // For example, a map with key phone and value "123" becomes {"phone":"123"}.
        return new JSONObject(value).toString();
    }
}
