/*
 * Holds the server URL, command and JSON arguments that PostTask combines into one JSON post to
 * serverURL/command.
 */
package com.landetor.plugin.net;

import org.json.JSONObject;

public class TaskParams {

    private String _command;
    private String _serverURL;
    private JSONObject _args;

    public TaskParams(String serverURL, String command, JSONObject args)
    {
        this._serverURL = serverURL;
        this._command = command;

        this._args = args;
    }

    public JSONObject getArgs() {
        return _args;
    }

    public String getCommand() {
        return _command;
    }

    public String get_serverURL() {
        return _serverURL;
    }
}
