/*
 * Fires an event with two values, passing both to each EventListenerT2 in the order they were
 * added and skipping other listeners.
 */
package com.landetor.plugin.events;

import com.landetor.plugin.events.listeners.BaseEventListener;
import com.landetor.plugin.events.listeners.EventListenerT2;

public class EventT2<T1, T2> extends BaseEvent {

    public void doAction(T1 value, T2 value2)
    {
        for (BaseEventListener listener : listeners)
        {
            if(listener instanceof EventListenerT2){
                ((EventListenerT2<T1, T2>) listener).doAction(value, value2);
            }
        }

    }
}
