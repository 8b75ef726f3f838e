/*
 * Stores plugin settings as string values in the settings node of DataStorage, creating that node
 * on first use. Each getter returns null for a value never set, and each setter writes its value
 * and then saves every cached node at once. All of them throw until DataStorage.init has run.
 */
package com.landetor.plugin.data;

public class StoredSettings {

    public static final String GOW_SETTINGS_KEY = "settings";

    public static final String SERVER_KEY = "server";
    public static final String GAME_KEY = "gameKey";
    public static final String IDFA_KEY = "advertisingID";

    public static String getAdvertisingID() throws DataStorageNotInitializedException {
        return getSettings().getString(IDFA_KEY);
    }

    public static String getGameKey() throws DataStorageNotInitializedException {
        return getSettings().getString(GAME_KEY);
    }

    public static String getServer() throws DataStorageNotInitializedException {
        return getSettings().getString(SERVER_KEY);
    }

    public static DataNode getSettings() throws DataStorageNotInitializedException {
        // create is true, so this returns a node even before any setting was saved.
        return  DataStorage.getDataNode(GOW_SETTINGS_KEY, true);
    }

    /**
     * The setters take turns: Plugin's advertising-ID thread sets its value while Unity.init sets
     * the others, and a save must not meet a change half done.
     */
    public static synchronized void setAdvertisingID(String advertisingId) throws DataStorageNotInitializedException {
        getSettings().set(IDFA_KEY, advertisingId);
        DataStorage.save();
    }

    public static synchronized void setGameKey(String gameKey) throws DataStorageNotInitializedException {
        getSettings().set(GAME_KEY, gameKey);
        DataStorage.save();
    }

    public static synchronized void setServer(String server) throws DataStorageNotInitializedException {
        getSettings().set(SERVER_KEY, server);
        DataStorage.save();
    }


}
