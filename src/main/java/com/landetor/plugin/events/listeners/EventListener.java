/*
 * Callback with no arguments; implementers run their action in doAction.
 */
package com.landetor.plugin.events.listeners;

public interface EventListener extends BaseEventListener {
    public void doAction();
}
