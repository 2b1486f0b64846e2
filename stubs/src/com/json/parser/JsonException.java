/*
 * Stand-in for the JSON parser library of package com.json.parser, which is not served: thrown by
 * JsonUtils when a text is not valid JSON for the requested type.
 */
package com.json.parser;

public class JsonException extends Exception {

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
