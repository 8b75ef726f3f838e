/*
 * Callback receiving two typed values through a single doAction call.
 */
package com.landetor.plugin.events.listeners;

public interface EventListenerT2<T1, T2> extends BaseEventListener{
    public void doAction(T1 parameter1, T2 parameter2);
}
