package com.branonor.authenticate.core.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Swallows every parse error and returns null for null input or malformed JSON, so null means
     * either case.
     */
    public static JSONObject parseJSONObjectNoThrow(String jsonObjectString) {
        JSONObject result = null;
        if (jsonObjectString != null) {
            try {
                result = new JSONObject(jsonObjectString);
            } catch (Exception e) {
                // return null
            }
        }
        return result;
    }

    public static JSONArray parseJSONArrayNoThrow(String jsonArrayString) {
        JSONArray result = null;
        if (jsonArrayString != null) {
            try {
                result = new JSONArray(jsonArrayString);
            } catch (Exception e) {
                // return null
            }
        }
        return result;
    }

    /**
     * Returns the value mapped by name if it exists, coercing it if necessary.
     * Otherwise returns null.
     *
     * @param jso       The JSONObject
     * @param fieldName The name of the field whose String value should be read.
     * @return A String value, {@code null} if mapping is JSONObject.NULL or null,
     * or the result of JSONObject.optString(fieldName, null)
     */
    public static String optString(JSONObject jso, String fieldName) {
        // jso must not be null. Checking isNull first makes an explicit JSON null give null
        // instead of the string "null".
        if (jso.isNull(fieldName)) { // return when mapped value is JSONObject.NULL or null
            return null;
        }

        // Will return String representation of a mapped value, if present, else return null
        return jso.optString(fieldName, null);
    }
}
