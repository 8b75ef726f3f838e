package com.landetor.plugin.events.listeners;

/**
 * Base listener class
 */
public interface BaseEventListener extends java.util.EventListener {
}
