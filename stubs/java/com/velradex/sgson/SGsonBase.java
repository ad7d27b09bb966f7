// Stand-in for the maker's small JSON library (not served): hands on to Gson.
package com.velradex.sgson;

import com.google.gson.Gson;

public class SGsonBase {
    private final Gson gson = new Gson();

    public static SGsonBase create() {
        return new SGsonBase();
    }

    public String fromObjectToJson(Object object) {
        return this.gson.toJson(object);
    }

    /** An object of the given object's class, read from the JSON. */
    @SuppressWarnings("unchecked")
    public <T> T fromJsonToObject(String json, T object) {
        return (T) this.gson.fromJson(json, object.getClass());
    }
}
