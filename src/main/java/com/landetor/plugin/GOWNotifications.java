/*
 * Keeps received push notifications in a DataStorage node and posts them to the system tray. The
 * node holds two entries: a list object keyed by each message's pushID, and the current
 * notification, the one last opened by a tap. A received push is tagged with an int id derived
 * from its pushID, added to the list and saved, and posted when Unity is not active; a tapped push
 * is reported to Client, moved from the list to the current slot and saved in one step. Each
 * method that touches the node calls DataStorage.init(context) first, and most changes stay in
 * memory until a save is requested.
 */
package com.landetor.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.landetor.plugin.data.DataNode;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.events.Event;
import com.landetor.plugin.events.EventT1;
import com.landetor.plugin.events.listeners.EventListener;
import com.landetor.plugin.events.listeners.EventListenerT1;
import com.landetor.plugin.net.BitmapURLTask;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class keeps notifications storage, and notification's methods
 */
public class GOWNotifications {

    private static String TAG = GOWNotifications.class.getSimpleName();

    /**
     * Keys used inside the node named by NOTIFICATIONS_KEY: the list object maps pushID to
     * notification JSON, and the current entry holds a single notification JSON.
     */
    private static String NOTIFICATIONS_KEY = "key_notifications";
    private static String NOTIFICATIONS_LIST_KEY = "key_notifications_list";
    private static String NOTIFICATIONS_CURRENT_KEY = "key_current_notification";
    /**
     * NOTIFICATION_ID_KEY stores the int passed to NotificationManager for that push;
     * NOTIFICATION_IMAGE_KEY is matched as a substring of extras keys to find a picture URL.
     */
    public static final String NOTIFICATION_ID_KEY = "notificationID";
    public static final String NOTIFICATION_IMAGE_KEY = "gow_img";
    public static final String PUSH_ID_KEY = "pushID";

    /**
     * notificationAdded fires after each successful addNotification.
     */
    public static Event notificationAdded = new Event();
    public static EventT1<Bundle> notificationClicked = new EventT1<>();

    /**
     * Add received notification in list of notifications (without saving into storage)
     *
     * @param context
     * @param notification - a notification's json
     */
    public static void addNotification(Context context, JSONObject notification) {
        addNotification(context, notification, false);
    }

    /**
     * Add received notification in list of notifications
     * If saving fails - write error into log
     *
     * @param context
     * @param notification - a notification's json
     * @param saveInStrge  - if true, notification will be saved into storage
     */
    public static void addNotification(Context context, JSONObject notification, boolean saveInStrge) {
        DataStorage.init(context);

        try {
            // getString throws when pushID is absent, so such a notification is logged and never
            // stored; a second notification with the same pushID replaces the first, since put
            // overwrites the key.
            String notificationId = notification.getString("pushID");

            JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
            // A missing list comes back as null and starts a new object; the result is written
            // back with set rather than relying on the returned object being the one the node
            // holds.
            if (notifications == null)  notifications = new JSONObject();
            notifications.put(notificationId, notification);
            getNotificationsNode().set(NOTIFICATIONS_LIST_KEY, notifications);
            if (saveInStrge) {
                try {
                    DataStorage.save();
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }
            // The event fires whether or not a save was requested or succeeded.
            notificationAdded.doAction();

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Cancel a notification
     *
     * @param id - notification's id
     */
    public static void cancelNotification(Context ctx, int id) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(id);
    }

    /**
     * Remove all notifications from notifications storage and save the storage
     *
     * @param context
     */
    public static void cleanNotifications(Context context) {
        DataStorage.init(context);
        try {
            // Only the list is dropped; the current notification stays.
            getNotificationsNode().remove(NOTIFICATIONS_LIST_KEY);
            DataStorage.save();

        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
    }

    public static JSONObject getCurrentNotification(Context context, boolean destroySaved) {
        DataStorage.init(context);
        JSONObject result = getNotificationsNode().getJSONObject(NOTIFICATIONS_CURRENT_KEY);
        // The value is read before removal, so the caller still receives it; the removal itself is
        // not saved here.
        if (destroySaved) {
            removeCurrentNotification(context);
        }
        return result;
    }

    public static JSONObject getNotification(Context context, String notificationId) {
        DataStorage.init(context);

        JSONObject result = null;

        JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
        if (notifications != null) {
            Log.d(TAG, notificationId + " :: " + notifications.toString());
            // An entry that exists but is not a JSON object makes getJSONObject throw; that is
            // logged and null returned, the same as for an unknown id.
            try {
                if (notifications.has(notificationId)) {
                    result = notifications.getJSONObject(notificationId);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
        }
        return result;
    }

    /**
     * Get all received notifications from storage
     *
     * @param context
     * @return list of notifications
     */
    public static ArrayList<JSONObject> getNotifications(Context context, boolean autoClean) {
        ArrayList<JSONObject> result = new ArrayList<>();
        DataStorage.init(context);

        JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
        if (notifications != null) {
            Iterator<String> ids = notifications.keys();
            // autoClean clears and saves the list only after every entry was read; if one entry is
            // not a JSON object the loop stops, cleaning is skipped and the entries read so far
            // are returned.
            try {
                while (ids.hasNext()) {
                    JSONObject m = notifications.getJSONObject(ids.next());
                    result.add(m);
                }
                if (autoClean) {
                    cleanNotifications(context);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e);
            }
        }

        return result;
    }

    /**
     * Get a node with notification's data from storage
     *
     * @return
     */
    private static DataNode getNotificationsNode() {
        DataNode result = null;
        try {
            // Returns null when DataStorage reports it is not initialized.
            result = DataStorage.getDataNode(NOTIFICATIONS_KEY, true);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
        return result;
    }

    /**
     * The notification has been clicked. Removes it from the storage
     * and keeps it as the current notification.
     *
     * @param context
     * @param incomingExtras
     */
    public static void notificationClicked(Context context, Bundle incomingExtras) {
        notificationClicked(context, incomingExtras, null);
    }

    /**
     * The notification has been clicked. Removes it from the storage
     * and keeps it as the current notification.
     *
     * @param context
     * @param incomingExtras
     * @param saveCallback
     */
    public static void notificationClicked(Context context, Bundle incomingExtras, EventListener saveCallback) {
        try {
            JSONObject json = JsonUtils.toJSON(incomingExtras);
            // A missing pushID throws here and the click is only logged; an empty one is skipped
            // by the length check.
            String notificationId = json.getString(PUSH_ID_KEY);

            if (notificationId != null && notificationId.length() > 0) {
                // The reaction is reported to Client before local state changes, and stays
                // reported even if the later save fails.
                Client.PushReacted(context, notificationId);

                // Removal and setting the current entry are both unsaved, so the single save below
                // persists both together and receives the callback.
                removeNotification(context, notificationId);
                setCurrentNotification(context, json);

                try {
                    Log.d(TAG, "SAVE NOTIFICATIONS");
                    DataStorage.save(saveCallback);
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Notification was received. Add it to the storage.
     *
     * @param context
     * @param incomingExtras
     */
    public static void notificationRecieved(Context context, Bundle incomingExtras) {
        notificationRecieved(context, incomingExtras, false);
    }

    /**
     * Notification was received. Add it to the storage.
     *
     * @param context
     * @param incomingExtras
     */
    public static void notificationRecieved(Context context, Bundle incomingExtras, boolean sendNotification) {

        String notificationId = null;
        // A random id is kept for pushes without a pushID; with a non-empty pushID its hashCode is
        // used, so a repeated pushID reuses the same tray id and the new notification replaces the
        // old one.
        int notificationIdHash = UUID.randomUUID().hashCode();
        try {
            JSONObject json = JsonUtils.toJSON(incomingExtras);

            if (json.has(PUSH_ID_KEY)) {
                notificationId = json.getString(PUSH_ID_KEY);

                if (notificationId != null && notificationId.length() > 0) {

                    notificationIdHash = notificationId.hashCode();
                    // The int is stored in the JSON so a caller reading the stored notification
                    // can pass it to cancelNotification.
                    json.put(NOTIFICATION_ID_KEY, notificationIdHash);

                    Client.PushSuccess(context, notificationId);
                    addNotification(context, json, true);
                }
            } else {
                // The sendNotification flag is consulted only for messages without a pushID; those
                // are posted under the random id but never stored.
                if (sendNotification) {
                    GOWNotifications.sendNotification(context, notificationIdHash, incomingExtras);
                } else {
                    Log.d(TAG, "Skip notification: " + json.toString());
                }
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        // notificationId is non-null only when the pushID key was present, so this branch and the
        // one above never both post. Example: a pushID of an empty string is not stored, yet it
        // still reaches here and is posted under the random id when Unity is not active.
        if (notificationId != null && !Unity.isActive()) {
            GOWNotifications.sendNotification(context, notificationIdHash, incomingExtras);
        }

    }

    public static void removeCurrentNotification(Context context) {
        removeCurrentNotification(context, false);
    }

    /**
     * Remove the current notification data.
     *
     * @param context
     * @param save    - save state of nofitications storage
     */
    public static void removeCurrentNotification(Context context, boolean save) {
        DataStorage.init(context);
        getNotificationsNode().remove(NOTIFICATIONS_CURRENT_KEY);
        if (save) {
            try {
                DataStorage.save();
            } catch (DataStorageNotInitializedException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    public static void removeNotification(Context context, String notificationId) {
        removeNotification(context, notificationId, false);
    }

    /**
     * Remove specified notification data by id. If notification is a current notification -
     * remove it as current notification
     *
     * @param context
     * @param notificationId
     * @param save           - save state of nofitications storage
     */
    public static void removeNotification(Context context, String notificationId, boolean save) {
        DataStorage.init(context);

        try {
            JSONObject currentNotification = getCurrentNotification(context, false);
            // When the id matches the current notification, only the current slot is cleared and
            // any list entry with that id stays. A current entry without a pushID makes getString
            // throw, so nothing is removed and the error is logged.
            if (currentNotification != null && currentNotification.getString(PUSH_ID_KEY).equals(notificationId)) {
                removeCurrentNotification(context);
            } else {
                JSONObject notifications = getNotificationsNode().getJSONObject(NOTIFICATIONS_LIST_KEY);
                // A missing list is replaced by an empty object, so the node holds a list after
                // this branch.
                if (notifications == null) {
                    notifications = new JSONObject();
                } else {
                    notifications.remove(notificationId);
                }
                getNotificationsNode().set(NOTIFICATIONS_LIST_KEY, notifications);
            }

            if (save) {
                DataStorage.save();
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Create notification in notification center from push extras.
     *
     * @param context
     * @param extras
     */
    public static void sendNotification(Context context, int notificationId, Bundle extras) {
        String activityName = GOWActivity.class.getCanonicalName();

        ComponentName notificationActivity = new ComponentName(context.getPackageName(), activityName);
        Log.d(TAG, "Notification id to int : " + notificationId);
        // Tapping the notification opens GOWActivity with all push extras, which then resolves the
        // click.
        Intent mainActivityIntent = new Intent().setComponent(notificationActivity);
        mainActivityIntent.putExtras(extras);

        final String title = extras.getString("title");
        final String message = extras.getString("subtitle");

        // The request code is the notification id, so notifications with different ids get
        // separate PendingIntents instead of sharing one and its extras.
        @SuppressWarnings("deprecation")
        final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainActivityIntent, 0);

        String icon = "ic_stat_notify_small";
        if (extras.containsKey("smallIcon")) {
            icon = extras.getString("smallIcon");
        }
        // getIdentifier returns 0 when no drawable has that name.
        int imageResId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

        final NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSmallIcon(imageResId)
                .setContentTitle(title)
                .setContentText(message);

        // Posting is wrapped in a listener so it can run either at once or after the picture
        // download.
        final EventListener eventListener = new EventListener() {
            @Override
            public void doAction() {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(notificationId, nb.build());
            }
        };

        String pictureURL = null;

        // Every key containing the image marker is checked, so when several match, the last one in
        // key iteration wins.
        for (String key : extras.keySet()) {
            if (key.contains(NOTIFICATION_IMAGE_KEY)) {
                Log.d(TAG, "Picture key: " + key);
                pictureURL = extras.getString(key);
            }
        }

        Log.d(TAG, "Picture URL: " + pictureURL);

        if (pictureURL == null) {
            // no picture to load
            eventListener.doAction();
        } else {
            // The download runs through BitmapURLTask; a null bitmap still posts the notification,
            // only without the big picture style.
            EventListenerT1<Bitmap> pictureLoadCallback = new EventListenerT1<Bitmap>() {
                @Override
                public void doAction(Bitmap value) {
                    if (value != null) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.setSummaryText(message);
                        bigPictureStyle.bigPicture(value);

                        nb.setStyle(bigPictureStyle);
                    } else {
                        Log.d(TAG, "Notification picture is empty");
                    }

                    eventListener.doAction();
                }
            };

            new BitmapURLTask(pictureLoadCallback).execute(pictureURL);
        }
    }

    public static void setCurrentNotification(Context context, JSONObject notification) {
        setCurrentNotification(context, notification, false);
    }

    /**
     * Save the current notification in storage
     * (user has pressed on the notification and we launch the app)
     *
     * @param context
     * @param notification
     * @param save
     */
    public static void setCurrentNotification(Context context, JSONObject notification, boolean save) {
        DataStorage.init(context);
        // Replaces any earlier current notification.
        getNotificationsNode().set(NOTIFICATIONS_CURRENT_KEY, notification);
        if (save) {
            try {
                DataStorage.save();
            } catch (DataStorageNotInitializedException e) {
                LogUtils.e(TAG, e);
            }
        }
    }
}
