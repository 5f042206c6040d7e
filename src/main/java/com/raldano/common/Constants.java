/*
 * Holds the app's shared string keys, numeric request codes, topic names and time spans as static
 * fields, which other classes read as event names, storage paths and activity-result codes. Nested
 * classes group the achievement-related keys and two storage-location labels. Values built from
 * other values, such as the storage paths and the millisecond spans, are fixed once, when the
 * class is first loaded.
 */
package com.raldano.common;

import android.os.Environment;

public class Constants {

    public static String EVENT_USER_AUTH_LOGIN = "EVENT_USER_AUTH_LOGIN";
    public static String FIREBASE_GAME_NAME_KEY = "game_name";
    public static final String FIREBASE_SINGE_GAME_NODE = "gametoday";

    public static int LIST_SIZE_LIMIT = 25;

    //General Constatns
    public static String OUT = "OUTPUT";

    public static String SOCIAL = "SOCIAL";
    public static String PUBLIC = "GLOBAL";
    public static String ERROR = "SUDO";

    public static final String APP_NAME = "raldano";
    public static final String APP_PACKAGE_NAME = "com.raldano";

    public static final String NOTIFICATION_TOPIC = "raldano_all";
    public static final String NOTIFICATION_TOPIC_TEST = "raldano_all_test";

    public static final String NOTIFICATION_TOPIC_FILTER = "raldano_all_v2_filter";
    public static final String NOTIFICATION_TOPIC_LB = "raldano_all_v2";

    public static final String NOTIFICATION_TOPIC_FILER_TEST = "raldano_all_v2_filter_test";
    public static final String NOTIFICATION_TOPIC_LB_TEST = "raldano_all_v2_test";

    public static final String GA_TOKEN = "YOUR_GA_TRACKING_ID";
    public static final String LANVIREN_API_KEY = "YOUR_LANVIREN_API_KEY";
    public static final String LANVIREN_SECRET = "YOUR_LANVIREN_SECRET";

    public static final String FOLDER_NAME = "/games";
    /**
     * Built from the external storage root when the class loads, so it reflects that directory at
     * the moment any Constants field is first touched.
     */
    public static final String APP_PATH = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.raldano";
    /**
     * The trailing slash lets callers append a file name directly; for example, root "<root>"
     * gives "<root>/Android/data/com.raldano/games/".
     */
    public static final String dirPath = APP_PATH + FOLDER_NAME + "/";


    public static final String STRING_ZERO = "0";
    /**
     * The product is evaluated left to right in int until the long literal 1000l, so 7*24*60*60 =
     * 604800 is multiplied as a long, giving 604,800,000 ms.
     */
    public static final long WEEK = 7 * 24 * 60 * 60 * 1000l;
    /**
     * 30*24*60*60 = 2,592,000 still fits in int before the long multiply, and the result,
     * 2,592,000,000 ms, exceeds Integer.MAX_VALUE, so it needs the long type.
     */
    public static final long MONTH = 30 * 24 * 60 * 60 * 1000l;
    public static final long DAY = 24 * 60 * 60 * 1000l;
    public static final long HOUR = 60 * 60 * 1000l;
    public static final long MINUTE = 60 * 1000l;
    public static final long SECOND = 1000l;

    public static String LAST_FIREBASE_TOKEN_SYNC = "LAST_FIREBASE_TOKEN_SYNC";
    public static String LAST_FIREBASE_PLAYER_SYNC = "LAST_FIREBASE_PLAYER_SYNC";
    public static String LAST_FIREBASE_USER_SYNC = "LAST_FIREBASE_USER_SYNC";
    public static String EVENT_LEADER_UPDATE = "EVENT_LEADER_UPDATE";

    public static String EVENT_USER_UPDATE = "EVENT_USER_UPDATE";

    public static String EVENT_USER_FAILED = "EVENT_USER_FAILED";
    public static String EVENT_NEW_USER_SCORE_UPDATE = "EVENT_NEW_USER_SCORE_UPDATE";


    public static String DEVELOPER_PAYLOAD = "com.raldano";
    /**
     * Request codes are passed to startActivityForResult and matched when the result comes back,
     * so each must differ from the others; for example, googleGamesSignin uses
     * PLAY_SIGN_IN_ACHIEVEMENT, 2001.
     */
    public static final int PURCHASE_INTENT = 1111;


    public static final int PLAY_SIGN_IN = 1001;
    public static final int FIREBASE_SIGNIN = 1004;

    public static final int ONLY_PLAY_SIGN_IN = 1110;

    public static final int PLAY_SIGN_IN_ACHIEVEMENT = 2001;


    public static final String TOPIC_LB_STATUS = "TOPIC_LB_STATUS";
    public static final String TOPIC_LB_FILTER_STATUS = "TOPIC_LB_FILTER_STATUS";

    /**
     * Code stores and matches these keys by their string values, not by the field names, so
     * changing a value cuts it off from anything already saved under the old value.
     */
    public class ACHIEVEMENTS {

        public static final String FIRST_TIME_APP_OPEN_FLAG = "FIRST_TIME_APP_OPEN_FLAG";
        public static final String SECOND_TIME_APP_OPEN_FLAG = "SECOND_TIME_APP_OPEN_FLAG";

        public static final String TWO_DAY_PLAY_FLAG = "TWO_DAY_PLAY_FLAG";
        public static final String THREE_DAY_PLAY_FLAG = "THREE_DAY_PLAY_FLAG";
        public static final String FOUR_DAY_PLAY_FLAG = "FOUR_DAY_PLAY_FLAG";
        public static final String FIVE_DAY_PLAY_FLAG = "FIVE_DAY_PLAY_FLAG";

        public static final String SIX_DAY_PLAY_FLAG = "SIX_DAY_PLAY_FLAG";
        public static final String SEVEN_DAY_PLAY_FLAG = "SEVEN_DAY_PLAY_FLAG";
        public static final String THIRTY_DAY_PLAY_FLAG = "THIRTY_DAY_PLAY_FLAG";

        public static final String PLAYED_IN_FIRST_HOUR_FLAG = "PLAYED_IN_FIRST_HOUR_FLAG";

        public static final String FIRST_TIME_APP_OPEN = "FIRST_TIME_APP_OPEN";

        public static final String CONSECUTIVE_APP_OPEN_COUNT = "CONSECUTIVE_APP_OPEN_COUNT";

        public static final String SCORED_TO_LEADERBOARD_FLAG = "SCORED_TO_LEADERBOARD_FALG";

        /**
         * The event name under which AchievementUtils.getClientAchievementList sends the loaded
         * achievement list to the React side.
         */
        public static final String EVENT_ACHIEVEMENT_UPDATE = "EVENT_ACHIEVEMENT_UPDATE";


    }

    public class FILE_LOCATION {
        public static final String INTERNAL = "INTERNAL";
        public static final String EXTERNAL = "EXTERNAL";
    }
}
