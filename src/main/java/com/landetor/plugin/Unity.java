/*
 * Bridges the native plugin to the Unity player. It finds the player's current activity and its
 * UnitySendMessage method by reflection, caches both in static fields, and uses them to send named
 * events with string data to a game object. init must run first: it builds the Plugin, opens
 * DataStorage, stores the server, and hooks the notification-added event so that new notifications
 * are pushed to the game while it is in the foreground. Notification requests and dialog button
 * presses go back to the game through GOWMessenger, using the shared _unity activity, which stays
 * null when no Unity player is present.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.events.listeners.EventListener;
import com.landetor.plugin.ui.DefaultAlertDialog;
import com.landetor.plugin.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Unity {

    public static final String TAG = "GOW.Unity";
    private static Class<?> _unityPlayerClass;
    private static Method _sendMessageMethod;
    /**
     * Created in init only when an activity was found; while it is null, isActive is false.
     */
    private static GOWForegroundChecker   _foregroundChecker;
    private static Activity _unity;
    /**
     * Set by init; isLaunched needs both this and _unity to be non-null.
     */
    private static Plugin _plugin;

    public static void cancelNotification (String notification)
    {
        // Looks up the stored notification by name and cancels it by its numeric notificationID;
        // when there is no entry or no ID, nothing is cancelled.
        JSONObject o = GOWNotifications.getNotification(_unity, notification);
        if(o != null){
            try {
                if(o.has("notificationID"))
                {
                    int nid = o.getInt("notificationID");
                    GOWNotifications.cancelNotification(_unity, nid);
                }
            }catch (JSONException ex){
                LogUtils.e(TAG, ex);
            }
        }
    }

    /**
     * Resolves the reflection targets only while _unity is null, so once an activity is found the
     * class and method stay cached, and a missing activity makes the next call try again. Failures
     * are only logged and leave _unity null, so send then drops its messages.
     */
    private static void check()
    {
        if (_unity == null)
        {
            try
            {
                _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field f = _unityPlayerClass.getField("currentActivity");
                _sendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
                // currentActivity is static, so the object passed to get is ignored.
                _unity = (Activity)f.get(_unityPlayerClass);
                if(_unity == null)
                {
                    Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
            }
            catch (ClassNotFoundException ex)
            {
                Log.i(TAG, "could not find UnityPlayer class: " + ex.getMessage());
            }
            catch (NoSuchFieldException ex)
            {
                Log.i(TAG, "could not find currentActivity field: " + ex.getMessage());
            }catch (Exception ex)
            {
                Log.i(TAG, "unkown exception occurred locating getActivity(): " + ex.getMessage());
            }
        }
    }

    /**
     * May return null when there is no Unity player class or current activity.
     */
    public static Activity getActivity()
    {
        check();
        return _unity;
    }

    
    public static Class<?> getActivityClass()
    {
        check();
        return _unityPlayerClass;
    }

    /**
     * Order matters here: check supplies the activity to Plugin and DataStorage, and
     * DataStorage.init must come before setServer, which otherwise throws
     * DataStorageNotInitializedException. Each call registers one more listener on
     * notificationAdded.
     */
    public static void init(final String server, final String game, final String key, final String idfa)
    {
        Log.i(TAG, "Unity.init");
        check();


        _plugin = new Plugin(_unity, game, key, idfa);

        try {
            DataStorage.init(_unity);

            StoredSettings.setServer(server);

        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }

        // Without an activity no foreground checker exists, so isActive stays false and added
        // notifications are not forwarded.
        if(_unity!=null)
            _foregroundChecker = new GOWForegroundChecker(_unity.getApplication());

        GOWNotifications.notificationAdded.addListener(new EventListener() {
            @Override
            public void doAction() {

                // Pushes new notifications only while the game is in the foreground; otherwise
                // only an error is logged.
                if(Unity.isActive()){
                    Log.d(TAG, "Now request notifications");
                    requestNotifications(false);
                }else{
                    Log.e(TAG, "Unity is not active");
                }
            }
        });

        // Tells the game that setup has finished, sent to the default LandeTor object with empty
        // data.
        send("Inited", null);

    }

    /**
     * True only after init found an activity and built the Plugin, and the foreground checker
     * reports the app in front.
     */
    public static boolean isActive(){
        return  isLaunched() &&  _foregroundChecker !=null &&  _foregroundChecker.isForeground();
    }

    public static boolean isLaunched(){
        return  _plugin!=null &&  _unity !=null;
    }

    public static void removeNotification (String notification)
    {
        Log.i(TAG, "removeNotification: " + notification);
        GOWNotifications.removeNotification(_unity, notification, true);
    }

    public static void requestCurrentNotification(boolean cleanAfter)
    {
        Log.i(TAG, "requestCurrentNotification");
        // cleanAfter is passed straight to GOWNotifications, and its result goes to GOWMessenger
        // even when it is null.
        JSONObject notif = GOWNotifications.getCurrentNotification(_unity, cleanAfter);
        GOWMessenger.sendCurrentPushMessage(_unity, notif);

    }

    /**
     * Sends the current notification first and then the full list, each read with the same
     * cleanAfter flag.
     */
    public static void requestNotifications (boolean cleanAfter)
    {
        requestCurrentNotification(cleanAfter);
        Log.i(TAG, "requestNotifications :: clean after: " + cleanAfter);
        List<JSONObject> notifications = GOWNotifications.getNotifications(_unity, cleanAfter);
        GOWMessenger.sendPushMessages(_unity, notifications);
    }
    
    /**
     * Shorthand that targets the game object named LandeTor.
     */
    public static void send(String message, String data)
    {
        send("LandeTor", message, data);   
    }

    public static void send(String gameObjectName, String message, String data)
    {

        // Null data becomes an empty string, so the reflected call always gets three strings.
        if(data == null) data = "";

        Log.i(TAG, "Unity send : \nGO="+gameObjectName+" \nEvent="+message+" \nData="+data);
        check();
        // If reflection failed earlier, the message is logged above and then dropped.
        if (_unity != null && _sendMessageMethod != null)
        {
            try
            {
                Object[] args = new Object[3];
                args[0] = gameObjectName;
                args[1] = message;
                args[2] = data;
                
                // The null target works because UnitySendMessage is static; the arguments are the
                // game object, the method name and the data.
                _sendMessageMethod.invoke(null, args);
            }
            catch (IllegalArgumentException ex)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
            }
            catch (IllegalAccessException ex)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
            }
            catch (InvocationTargetException ex)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
            }
        }
    }

    /**
     * The JSON built first is only logged. Zero buttons shows no dialog, one button gives one
     * callback, and two or more give two, so buttons past the second are never offered; each
     * callback sends the chosen button's label back through GOWMessenger.
     */
    public static void showDefaultDialog(String title, String message, final String[] buttons){

        try {
            JSONObject o = new JSONObject();
            o.put("title", title);
            o.put("message", message);

            JSONArray items = new JSONArray();
            for(String b : buttons){
                items.put(b);
            }
            o.put("buttons", items);
            Log.d(TAG, "Show dialog :"+o.toString());

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        if(buttons.length == 0){
            Log.d(TAG, "Cant show dialog without buttons");
        } else if(buttons.length == 1){

            DefaultAlertDialog.showDialog(_unity, title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   GOWMessenger.sendDefaultDialogCallback(_unity, buttons[0]);
                }
            });
        }
        else if(buttons.length > 1){

            DefaultAlertDialog.showDialog(_unity, title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GOWMessenger.sendDefaultDialogCallback(_unity, buttons[0]);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GOWMessenger.sendDefaultDialogCallback(_unity, buttons[1]);
                }
            });

        }
    }


}
