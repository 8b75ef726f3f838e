/*
 * Holds the listener list shared by the event classes; subclasses decide which listeners to call
 * and with what values.
 */
package com.landetor.plugin.events;

import com.landetor.plugin.events.listeners.BaseEventListener;

import java.util.ArrayList;
import java.util.List;

public class BaseEvent {
    
    protected List<BaseEventListener>  listeners;
    
    public BaseEvent()
    {
        this.listeners = new ArrayList<>();
    }
    
    public void addListener(BaseEventListener listener)
    {
        // Duplicates are kept, so a listener added twice runs twice; a removal drops one entry.
        this.listeners.add(listener);
    }
    public void removeListener(BaseEventListener listener)
    {
        this.listeners.remove(listener);
    }

}
