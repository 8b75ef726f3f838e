package com.landetor.plugin.data;

/**
 * Thrown by DataStorage and StoredSettings until DataStorage.init has run.
 */
public class DataStorageNotInitializedException extends Exception {

    public DataStorageNotInitializedException()
    {
        super("DataStorage is not initialized");
    }
}
