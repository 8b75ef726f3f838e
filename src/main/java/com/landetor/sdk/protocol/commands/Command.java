package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

/**
 * One report to the LandeTor server: its event name and the time it was made, in ms.
 */
public abstract class Command {
    protected String id;
    protected long at = System.currentTimeMillis();

    public String getID() {
        return id;
    }

    public long getAt() {
        return at;
    }

    public abstract JSONObject save();

    public abstract void load(JSONObject data);

    public abstract JSONObject getArgs();
}
