/*
 * A "converting" event command carrying resources as JSON text, a place and an optional campaign.
 * save returns exactly what getArgs builds, and load reads those keys back.
 */
package com.landetor.sdk.protocol.commands;

import java.util.Map;

import org.json.JSONObject;

public class ConvertingCommand extends Command {
    public static final String ID = "converting";
    String resources = "{}";
    String place;
    String camp;

    public ConvertingCommand(String resources, String place) {
        id = ID;
        this.resources = resources;
        this.place = place;
    }

    public ConvertingCommand(JSONObject data) {
        load(data);
    }

    /**
     * The map of resource names to amounts becomes JSON text, for example {"gold":5}.
     */
    public ConvertingCommand(Map<String, Long> res, String place) {
        this(new JSONObject(res).toString(), place);
    }

    public void setCampaign(String camp) {
        this.camp = camp;
    }

    @Override
    public JSONObject save() {
        return getArgs();
    }

    @Override
    public void load(JSONObject data) {
        // If a required key is missing, loading stops there and the remaining fields keep their
        // previous values. "camp" is the only optional key.
        try {
            id = data.getString("event");
            resources = data.getString("resources");
            at = data.getLong("at");
            place = data.getString("place");
            if (data.has("camp")) {
                camp = data.getString("camp");
            }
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
            // resources must be the text of a JSON object. Otherwise the exception makes getArgs,
            // and so save, return null.
            args.put("resources", new JSONObject(resources));
            args.put("place", place);
            // A null or empty campaign is left out of the output entirely.
            if (camp != null && !camp.isEmpty()) {
                args.put("camp", camp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            args = null;
        }
        return args;
    }
}
