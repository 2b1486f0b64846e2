/*
 * Stand-in for the JSON parser library of package com.json.parser, which is not served. It hands
 * the work on to Gson: the DTOs' field names are the JSON keys.
 */
package com.json.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * Reads one JSON object into a new instance of clazz.
     */
    public static <T> T parseObject(String text, Class<T> clazz) throws JsonException {
        try {
            return GSON.fromJson(text, clazz);
        } catch (JsonParseException e) {
            throw new JsonException("not a JSON " + clazz.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads a JSON array into a list of clazz instances.
     */
    public static <T> List<T> parseList(String text, Class<T> clazz) throws JsonException {
        try {
            return GSON.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            throw new JsonException("not a JSON list of " + clazz.getSimpleName() + ": " + e.getMessage(), e);
        }
    }
}
