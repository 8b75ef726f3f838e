/*
 * A "profile" event command that keeps its parameters as JSON text and outputs them as a nested
 * object, together with the event id and timestamp. save returns the getArgs object, and load
 * reads those same keys back.
 */
package com.landetor.sdk.protocol.commands;

import java.util.Map;

import org.json.JSONObject;

public class ProfileCommand extends Command {
    public static final String ID = "profile";
    String params = "{}";

    public ProfileCommand(String params) {
        id = ID;
        this.params = params;
    }

    public ProfileCommand(Map<String, Object> map) {
        id = ID;
        JSONObject paramsJSON = new JSONObject(map);
        this.params = paramsJSON.toString();
    }

    public ProfileCommand(JSONObject data) {
        load(data);
    }

    @Override
    public JSONObject save() {
        return getArgs();
    }

    @Override
    public void load(JSONObject data) {
        // A missing key stops loading at that point, so later fields keep their previous values.
        try {
            id = data.getString("event");
            params = data.getString("params");
            at = data.getLong("at");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getArgs() {
        JSONObject args = null;
        try {
            args = new JSONObject();
            args.put("event", getID());
            args.put("at", getAt());
            // If params is not the text of a JSON object, args becomes null and save returns null
            // too.
            args.put("params", new JSONObject(params));
        } catch (Exception e) {
            e.printStackTrace();
            args = null;
        }
        return args;
    }
}
