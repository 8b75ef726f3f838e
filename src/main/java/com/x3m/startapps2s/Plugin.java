package com.x3m.startapps2s;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Plugin {

    private static final String GO_NAME = "__StartAppS2S";

    private static final String TAG = "StartAppS2S - Plugin";

    // Unity player members looked up by reflection
    private Method _unitySendMessageMethod;
    private Field _unityPlayerActivityField;
    private Class<?> _unityPlayerClass;


    public Plugin() {
        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }

    }

    public Activity _activity;

    public Activity getActivity() {
        Activity a = null;

        // if we don't have the Field and method above, we aren't running with Unity, just use _activity is presumably is running in regular Android
        if (_unityPlayerActivityField != null) {
            try {
                a = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
                if (a == null) {
                    Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
                return a;
            } catch (Exception e) {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
        }
        a = _activity;

        return a;
    }

    public void UnitySendMessage(final String methodName, final String message) {
        Log.i(TAG, "US::" + methodName + "::" + message);
        String msg = message == null ? "" : message;

        // send off the command to Unity
        if (_unitySendMessageMethod != null) {
            try {
                _unitySendMessageMethod.invoke(null, GO_NAME, methodName, msg);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        } else {
            Log.i(TAG, "UnitySendMessage Not exist for: " + methodName + ", " + msg);
        }
    }

    /**
     * Runs a generic runnable, ensuring it runs on the UI thread if we are running in Unity, catching any exceptions
     * and calling the failureMethod if the runnable throws.
     *
     * @param runnable the work to run on the UI thread
     * @param failureMethod the method to call if the runnable throws
     */
    public void runSafelyOnUiThread( final Runnable runnable, final String failureMethod)
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                try
                {
                    runnable.run();
                }
                catch(Exception e)
                {
                    // if we have a failure method and we are running inside Unity, send a message
                    if (failureMethod != null)
                        UnitySendMessage(failureMethod, e.getMessage());

                    // log the failure
                    Log.e(TAG, "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }

}
