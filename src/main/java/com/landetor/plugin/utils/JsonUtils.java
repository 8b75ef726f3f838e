/*
 * Turns push extras or a map into a JSONObject, and gives an empty object rather than null when
 * the input is null.
 */
package com.landetor.plugin.utils;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "GOW.JsonUtils";

    /**
     * A push's extras as a JSON object; null extras give an empty object.
     */
    public static JSONObject toJSON(Bundle extras)
    {
        JSONObject json = new JSONObject();
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                try {
                    // wrap converts arrays, collections and maps. A value it can't convert comes
                    // back null, and put with null leaves the key out. A key whose put throws is
                    // logged and skipped, and the other keys still go in.
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    LogUtils.e(TAG, e);
                }
            }
        }
        return json;
    }

    public static JSONObject toJSON(Map<String, ?> map)
    {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
