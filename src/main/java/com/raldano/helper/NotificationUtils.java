/*
 * Shows push notifications that reopen BaseActivity, optionally with a large picture fetched by
 * getBitmapfromUrl. conditions decides from a message's data map whether its filters hold: it
 * splits the filter list with stringToStringArray, parses the JSON condition with Gson, and
 * compares the stored score for a game against optional bounds. subscribeToAllTopics subscribes to
 * two Firebase Messaging topics and uses preference flags so each is requested once unless forced.
 */
package com.raldano.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldano.BaseActivity;
import com.raldano.MainApplication;
import com.raldano.R;
import com.raldano.model.Score;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NotificationUtils {
    /**
     * Serves as both the PendingIntent request code and the notification id, so each new
     * notification replaces the one shown before it.
     */
    private final static int NOTIFICATION_ID_OPEN_ACTIVITY = 10;

    public static void sendNotification(final Context context, String messageTitle, String messageBody, Bitmap image) {
        Intent intent = new Intent(context, BaseActivity.class);
        // CLEAR_TOP finishes any activities above an existing BaseActivity instead of stacking a
        // new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID_OPEN_ACTIVITY, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        // API 24 and above use the salt_circle small icon and older versions use noti. Otherwise
        // the four builders match, and a non-null image only adds BigPictureStyle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (image != null) {
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setColor(Color.BLACK)
                        .setSmallIcon(R.drawable.salt_circle)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setColor(Color.BLACK)
                        .setSmallIcon(R.drawable.salt_circle)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            }
        } else {
            if (image != null) {
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setColor(Color.BLACK)
                        .setSmallIcon(R.drawable.noti)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setColor(Color.BLACK)
                        .setSmallIcon(R.drawable.noti)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
            }


        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_OPEN_ACTIVITY, notificationBuilder.build());
    }

    /**
     * Downloads and decodes an image synchronously, so it must run off the main thread. Any
     * exception, from a malformed URL to a network error, is swallowed and yields null, as does
     * data BitmapFactory cannot decode. A null passed on to sendNotification selects the plain
     * style.
     */
    public static Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        try {

            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * filter_type must be present, because a null string reaches stringToStringArray and throws.
     * filter_condition may be absent: Gson then yields null, and the score branch checks
     * conditionType first, so it returns false before reading the map. Only the score filter can
     * produce true.
     */
    public static Boolean conditions(Map<String, String> dataBundle, String messageGameId) {
        String fiterType = dataBundle.get("filter_type");
        String conditionType = dataBundle.get("filter_condition");
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        // Gson maps JSON objects to nested maps and numbers to Double, which is why the score
        // entry is checked with instanceof Map before the cast.
        Map<String, Object> condition = gson.fromJson(conditionType, type);
        Boolean conditionSatified = false;
        String[] filterArray = stringToStringArray(fiterType);
        // the result of the last filter in the list decides
        for (String each : filterArray) {
            switch (each) {
                case "score":
                    if (conditionType != null && condition.get("score") instanceof Map && messageGameId != null) {
                        Map<String, Object> stringObject = (Map<String, Object>) condition.get("score");
                        Score scoreCondition = Score.getScoreObject(stringObject);
                        double lessThan = scoreCondition.getLessThan();
                        double moreThan = scoreCondition.getMoreThan();
                        // -999 marks a bound that is not set
                        double playerScore = GameUtils.getGameIdScore(messageGameId);
                        // Both bounds are inclusive. Example: moreThan 50 and lessThan 100 accept
                        // a stored score of 75 or 100 and reject 120. With only lessThan 100 set,
                        // any score up to 100 passes, and with neither bound set the filter fails.
                        if (lessThan != -999 && moreThan != -999) {
                            if (playerScore <= lessThan && playerScore >= moreThan) {
                                conditionSatified = true;
                            } else {
                                conditionSatified = false;
                            }
                        } else if (lessThan != -999) {
                            if (playerScore <= lessThan) {
                                conditionSatified = true;
                            } else {
                                conditionSatified = false;
                            }
                        } else if (moreThan != -999) {
                            if (playerScore >= moreThan) {
                                conditionSatified = true;
                            } else {
                                conditionSatified = false;
                            }
                        } else {
                            conditionSatified = false;
                        }

                    } else {
                        conditionSatified = false;
                    }
                    break;
                // Unknown filter names fail. Because the loop keeps only the last result, a list
                // such as score followed by an unknown name returns false even when the score
                // matched.
                default:
                    conditionSatified = false;
                    break;
            }
        }
        return conditionSatified;
    }

    /**
     * Strips every double quote and square bracket, then splits on commas. Example:
     * ["score","level"] gives score and level. Spaces after commas are kept, and an empty input
     * gives one empty entry.
     */
    public static String[] stringToStringArray(String stringList) {
        return stringList.replace("\"", "").replace("[", "").replace("]", "").split(",");
    }


    /**
     * Each topic is requested when force is true or its preference flag is still false. The flag
     * is set as soon as subscribeToTopic returns its task, without waiting for that task to
     * finish; only an exception thrown by the call itself leaves the flag unset for a later
     * attempt.
     */
    public static void subscribeToAllTopics(Boolean force) {
        PreferenceManager prefs = MainApplication.getPreferenceManager();
        Boolean lbStatus = prefs.getBoolean("TOPIC_LB_STATUS", false);
        Boolean lbFilterStatus = prefs.getBoolean("TOPIC_LB_FILTER_STATUS", false);
        if (force || !lbStatus) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("raldano_all_v2");
                prefs.setBoolean("TOPIC_LB_STATUS", true);
            } catch (Exception e) {
                Crashlytics.log("NOTIFICATION_TOPIC_LB Subscription Error: " + e);
            }
        }
        if (force || !lbFilterStatus) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("raldano_all_v2_filter");
                prefs.setBoolean("TOPIC_LB_FILTER_STATUS", true);
            } catch (Exception e) {
                Crashlytics.log("NOTIFICATION_TOPIC_FILTER Subscription Error: " + e);
            }
        }

    }


}
