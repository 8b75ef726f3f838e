/*
 * Fires an event without arguments, calling only EventListener listeners, in the order they were
 * added.
 */
package com.landetor.plugin.events;

import com.landetor.plugin.events.listeners.BaseEventListener;
import com.landetor.plugin.events.listeners.EventListener;

public class Event extends BaseEvent {

    public void doAction()
    {
        // A listener must not add or remove listeners on this event from inside doAction, since
        // the ArrayList loop would then throw.
        for (BaseEventListener listener : listeners)
        {
            if(listener != null && (listener instanceof EventListener)){
                ((EventListener)listener).doAction();
            }
        }

    }
}
