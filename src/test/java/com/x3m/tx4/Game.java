package com.x3m.tx4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's side in the example and the tests: what Unity received, and the main looper
 * pumped while the plug-ins' background work comes back.
 */
public class Game {

    /**
     * Every UnitySendMessage so far, as "gameObject method message".
     */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.substring("UnitySendMessage ".length()));
        }
        return messages;
    }

    /**
     * The first message to the method whose text contains all the parts, or null.
     */
    public static String message(String method, String... parts) {
        for (String message : messages()) {
            boolean found = message.contains(" " + method + " ");
            for (String part : parts) {
                found &= message.contains(part);
            }
            if (found) {
                return message;
            }
        }
        return null;
    }

    /**
     * Pumps the main looper until the condition holds or ten seconds have passed.
     */
    public static boolean pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean pumpUntilMessage(String method, String... parts) {
        return pumpUntil(() -> message(method, parts) != null);
    }
}
