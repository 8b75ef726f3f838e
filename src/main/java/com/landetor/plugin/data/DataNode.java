/*
 * Wraps one JSON object as a node in a tree. Values are read and written on the JSON directly,
 * while nested objects are opened as child DataNodes that getNode caches by key. Children edit
 * their own copy, so save must run on a parent before its JSON holds their changes; DataStorage
 * drives this from the top-level nodes.
 */
package com.landetor.plugin.data;

import com.landetor.plugin.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNode {

    /**
     * Null only when the constructor's string failed to parse; isValid reports this.
     */
    private JSONObject _json;
    /**
     * Child nodes opened through getNode, keyed by name, reused on later calls and written back by
     * save.
     */
    private HashMap<String, DataNode> _children;
    private String _key;

    public DataNode(String key)
    {
        this(key, null);
    }

    public DataNode(String key, String dataString)
    {
        try {
            _key = key;
            _children = new HashMap<>();
            // Null or empty data starts an empty object, so a new key still yields a valid node.
            if(dataString != null && dataString.length() != 0){
                _json = new JSONObject(dataString);
            } else {
                _json = new JSONObject();
            }

        } catch (JSONException e) {
            LogUtils.e(
                    DataStorage.TAG, e);
        }
    }


    public JSONObject getJSONObject(String key)
    {
        // Returns null when the key is missing or its value is not an object; a failed read is
        // logged.
        JSONObject object = null;
        try {
            if(_json.has(key)){
                object = _json.getJSONObject(key);
            }

        } catch (JSONException e) {
            LogUtils.e(
                    DataStorage.TAG, e);
        }

        return object;
    }

    public String getKey ()
    {
        return _key;
    }

    /**
     * Lists only the keys in the JSON, so a child created by getNode appears here only after save.
     */
    public Iterator<String> getKeys()
    {
        return _json.keys();
    }

    /**
     * A child parses its own copy of the nested object; save writes it back into this node's JSON.
     */
    public DataNode getNode(String key, boolean create)
    {
        DataNode node = null;
        if(_children.containsKey(key))
        {
            node = _children.get(key);
        }else{
            try {
                if(_json.has(key))
                {
                    // A present key whose value is not an object throws here; the error is logged
                    // and the method returns null.
                    node = new DataNode(key, _json.getJSONObject(key).toString());
                }else{
                    if(create)
                    {
                        node = new DataNode(key);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(
                        DataStorage.TAG, e);
            }

            // Invalid nodes are returned but not cached, so the next call parses again.
            if(node != null && node.isValid()){
                _children.put(key, node);
            }
        }
        return node;
    }

    public String getString(String key)
    {

        // Returns null when the key is absent; a failed read is logged and also gives null.
        String value = null;

        try {
            if(_json.has(key)){
                value = _json.getString(key);
            }
        } catch (JSONException e) {
            LogUtils.e(
                    DataStorage.TAG, e);
        }


        return value;
    }

    public boolean isValid()
    {
        return _json != null;
    }

    public void remove(String key)
    {
        _json.remove(key);
    }

    /**
     * Writes the cached children back into this node's JSON; writing to storage is done by
     * DataStorage.save.
     */
    public void save()
    {

        for (DataNode node : _children.values())
        {
            // Children save first, so deeper changes reach this node before the child's JSON is
            // put back.
            node.save();
            set(node.getKey(), node.toJSON());
        }

    }

    public void set(String key, Object value)
    {
        try {
            // Putting a null value removes the key, as org.json does.
            _json.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(
                    DataStorage.TAG, e);
        }
    }

    public JSONObject toJSON()
    {
        // Returns the node's own JSON, so edits made through it change the node directly.
        return _json;
    }



}
