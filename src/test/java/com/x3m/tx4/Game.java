package com.x3m.tx4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.landetor.plugin.GOWNotifications;
import com.landetor.plugin.RegistrationIntentService;
import com.landetor.plugin.Unity;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.events.Event;
import com.landetor.pritario.LandeTorProxy;
import com.landetor.sdk.LandeTor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the game's and Android's side in the example and the tests: what Unity received, the
 * services Android starts, and the main looper pumped while background work comes back.
 */
public class Game {

    /**
     * A new process for the plug-ins: their static state goes, what they saved stays.
     */
    public static void restart() throws Exception {
        clear(Unity.class, "_unity", "_plugin", "_foregroundChecker");
        clear(DataStorage.class, "_children", "_sharedPref");
        clear(LandeTor.class, "instance");
        clear(LandeTorProxy.class, "INSTANCE");
        GOWNotifications.notificationAdded = new Event();
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the services the plug-ins asked Android to start.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        }
    }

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
    public static boolean pumpUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static boolean pumpUntilMessage(String method, String... parts) throws Exception {
        return pumpUntil(() -> message(method, parts) != null);
    }
}
