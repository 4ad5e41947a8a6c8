package io.zendedor.costv.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonParser {
    private static final Gson GSON = new Gson();

    /** The object that the JSON describes, or null for empty or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            // JsonSyntaxException is a JsonParseException, so malformed text lands in the catch.
            // The JSON literal null also yields null.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.log("JsonParser", e.toString());
            return null;
        }
    }
}
