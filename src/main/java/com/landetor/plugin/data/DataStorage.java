/*
 * Keeps top-level DataNodes in a static cache and persists each as a JSON string in a private
 * SharedPreferences file, keyed by the node's key. init must run first; every other public method
 * throws DataStorageNotInitializedException until it has. Nodes load lazily through getDataNode,
 * are edited in memory, and reach storage only when save flushes all cached nodes in one commit.
 */
package com.landetor.plugin.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.landetor.plugin.events.listeners.EventListener;
import com.landetor.plugin.utils.JsonUtils;

import java.util.HashMap;

public class DataStorage {

    public static final String TAG = "GOW.DataStorage";
    public static final String GOW_DATA_KEY = "gow_key";

    private static HashMap<String, DataNode> _children;
    private static SharedPreferences _sharedPref = null;

    private static DataNode createNode(String key)
    {
        // Reads the stored string if there is one; an unparsable string gives an invalid node that
        // is returned but not cached.
        String dataString = null;
        if (_sharedPref.contains(key)){
            dataString = _sharedPref.getString(key, null);
        }

        DataNode node = new DataNode(key, dataString);
        if(node.isValid())
            _children.put(key, node);
        return node;
    }


    /**
     * With create false, only cached nodes are returned, so a node stored on disk but not yet
     * loaded gives null.
     */
    public static DataNode getDataNode(String key, boolean create) throws DataStorageNotInitializedException {
        if(_children == null || _sharedPref == null)
        {
            throw new DataStorageNotInitializedException();
        }
        DataNode node = null;
        if(_children.containsKey(key)){
            node = _children.get(key);
        }else{
            if(create)
            {
                node = createNode(key);
            }
        }

        return node;
    }

    public static void init(Context context)
    {
        // Repeated calls change nothing: the first call's context opens the preferences.
        if(_sharedPref == null){
            _sharedPref = context.getSharedPreferences(GOW_DATA_KEY, Context.MODE_PRIVATE);
        }
        
        if(_children == null)
        {
            _children = new HashMap<>();
        }

    }

    /**
     * Drops the node from the cache only; its stored string stays, and a later getDataNode with
     * create reloads it.
     */
    public static void removeNode(String key) throws DataStorageNotInitializedException {
        if(_children == null || _sharedPref == null)
        {
            throw new DataStorageNotInitializedException();
        }

        if(_children.containsKey(key)){
            _children.remove(key);
        }
    }

    public static void save() throws DataStorageNotInitializedException {
        save(null);
    }

    public static void save(final EventListener callback) throws DataStorageNotInitializedException {

        if(_children == null || _sharedPref == null)
        {
            throw new DataStorageNotInitializedException();
        }

        // All cached nodes go into one editor, and commit writes them synchronously before the
        // callback runs.
        SharedPreferences.Editor ed = _sharedPref.edit();
        for (DataNode node : _children.values())
        {
            node.save();
            ed.putString(node.getKey(), node.toJSON().toString());
        }
        ed.commit();


        Log.d(TAG, JsonUtils.toJSON(_sharedPref.getAll()).toString());

        if (callback != null)
        {
            callback.doAction();
        }
    }
}
