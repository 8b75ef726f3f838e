/*
 * Callback taking one typed value, used to deliver task results.
 */
package com.landetor.plugin.events.listeners;

public interface EventListenerT1<T> extends BaseEventListener{
    public void doAction(T parameter);
}
