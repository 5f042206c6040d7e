package com.lanviren.sdk.internal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

/**
 * One API call for the Lanviren server: its fields as they are sent, held as a JSON object.
 */
public class BaseApi {

    private final JSONObject fields;

    private BaseApi(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * Reads an API from its JSON text. Anything that is not a JSON object is rejected.
     */
    public static BaseApi from(String json) throws IOException {
        if (json == null) {
            throw new IOException("No JSON");
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (!(value instanceof JSONObject)) {
                throw new IOException("Not a JSON object: " + json);
            }
            return new BaseApi((JSONObject) value);
        } catch (JSONException e) {
            throw new IOException("Unreadable JSON: " + json, e);
        }
    }

    /**
     * The field's value as text, or null when the API has no such field.
     */
    public String getString(String key) {
        return fields.has(key) ? fields.optString(key) : null;
    }
}
