/*
 * Fires an event with one value, passing it to each EventListenerT1 in order and skipping other
 * listeners.
 */
package com.landetor.plugin.events;

import com.landetor.plugin.events.listeners.BaseEventListener;
import com.landetor.plugin.events.listeners.EventListenerT1;

public class EventT1<T> extends BaseEvent {


    public void doAction(T value)
    {
        for (BaseEventListener listener : listeners)
        {
            // The cast is unchecked, so a listener built for another type fails only inside its
            // own doAction.
            if(listener instanceof EventListenerT1){
                ((EventListenerT1<T>) listener).doAction(value);
            }
        }
    }

}
