/*
 * Handles incoming FCM data messages. Each message is first counted in analytics as received,
 * tagged with whether notifications are enabled in local preferences, and only messages with data
 * go further, and only while notifications are enabled. A filter_state field then decides whether
 * the payload must pass NotificationUtils.conditions. After that, every notification the app has
 * shown is cleared, and a new one is posted only when the message's gameid matches the gameid read
 * from local game data.
 */
package com.raldano.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raldano.MainApplication;
import com.raldano.helper.AnalyticsHelper;
import com.raldano.helper.GameUtils;
import com.raldano.helper.NotificationUtils;
import com.raldano.helper.PreferenceManager;
import com.raldano.helper.Utils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> msgData = remoteMessage.getData();

        PreferenceManager prefM = MainApplication.getPreferenceManager();
        Boolean notificationStatus = prefM.getNotificationStatus();

        if (notificationStatus) {
            AnalyticsHelper.trackNotificationReceived(LocalConstants.NOTIFICATION_OPEN_ENABLED, "RECEIVED");
        } else {
            AnalyticsHelper.trackNotificationReceived(LocalConstants.NOTIFICATION_OPEN_DISABLED, "RECEIVED");
        }

        // An empty data map, as in a notification-only payload, stops here after the analytics
        // call.
        if (msgData.size() > 0) {
            if (notificationStatus) {

                String message;
                String feedImage;
                String title;
                String postedGameId;
                try {
                    // Map.get returns null for a missing key rather than throwing, so absent
                    // fields continue as null values.
                    message = msgData.get("message_body");
                    feedImage = msgData.get("image");
                    title = msgData.get("message_title");
                    postedGameId = msgData.get("gameid");
                } catch (Exception e) {
                    Crashlytics.log("firebase messaging exception " + e);
                    return;
                }

                // The decision works like this: no filter_state, or "false", passes without
                // checks; "true" passes only if NotificationUtils.conditions accepts the payload;
                // any other value, such as "yes", is tracked as rejected and the method returns.
                if (msgData.containsKey("filter_state")) {
                    if (!msgData.containsKey("filter_state") || !msgData.get("filter_state").equals("false")) {
                        if (msgData.containsKey("filter_state") && msgData.get("filter_state").equals("true")) {
                            if (NotificationUtils.conditions(msgData, postedGameId)) {
                                AnalyticsHelper.trackNotificationReceived(LocalConstants.NOTIFICATION_OPEN_ENABLED, "FILTER_STATE_CONDITION_ACCEPTED");
                            } else {
                                AnalyticsHelper.trackNotificationReceived(LocalConstants.NOTIFICATION_OPEN_ENABLED, "FILTER_STATE_CONDITION_REJECTED");
                                return;
                            }
                        } else {
                            AnalyticsHelper.trackNotificationReceived(LocalConstants.NOTIFICATION_OPEN_ENABLED, "FILTER_STATE_CONDITION_REJECTED");
                            return;
                        }
                    } else {
                        AnalyticsHelper.trackNotificationReceived(LocalConstants.NOTIFICATION_OPEN_ENABLED, "NO_OR_FALSE_FILTER_STATE");
                    }
                } else {
                    AnalyticsHelper.trackNotificationReceived(LocalConstants.NOTIFICATION_OPEN_ENABLED, "NO_OR_FALSE_FILTER_STATE");
                }

                // Clearing happens before the gameid check, so earlier notifications are removed
                // even when this message posts none.
                removeNotificaitons();

                String localGameData = GameUtils.getGameData("");
                String currentGameId = Utils.getDataFromJsonString("gameid", localGameData);

                // A missing gameid never matches. For example, posted "42" with current "42" posts
                // a notification, while posted "42" with current "43" shows nothing.
                if (postedGameId != null && postedGameId.equals(currentGameId)) {
                    // The image is loaded before sendNotification builds the notification;
                    // FirebaseMessagingService calls onMessageReceived off the main thread.
                    Bitmap myBitmap = NotificationUtils.getBitmapfromUrl(feedImage);
                    NotificationUtils.sendNotification(getApplicationContext(), title, message, myBitmap);

                }

            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

    }

    private void removeNotificaitons() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those from earlier
        // messages about the same game.
        notificationManager.cancelAll();
    }

    /**
     * Labels passed as the first argument of AnalyticsHelper.trackNotificationReceived to tell
     * deliveries with notifications on apart from those with notifications off.
     */
    private static class LocalConstants {
        public static String NOTIFICATION_OPEN_ENABLED = "NOTIFICATION_OPEN_ENABLED";
        public static String NOTIFICATION_OPEN_DISABLED = "NOTIFICATION_OPEN_DISABLED";
        public static String NOTIFICATION_OPEN = "NOTIFICATION_OPEN";
    }
}
