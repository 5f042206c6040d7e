/*
 * Decides when to unlock Play Games achievements, and records each unlock as a boolean flag in the
 * app's preference store so that it is sent only once. scoreEvaluator handles the score-based and
 * time-of-day unlocks. nDayAppOpenAchievements keeps a consecutive-day counter based on the stored
 * last-open time. secondTimeAppOpenAchievement unlocks when that stored time falls on today. Every
 * method reads its shared state through MainApplication.getPreferenceManager(). The open-time
 * checks compare against the previously stored last-open time, so running them after that value is
 * refreshed to now would compare the current open with itself.
 */
package com.raldano.helper;

import android.text.format.DateUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.raldano.MainApplication;
import com.raldano.R;
import com.raldano.common.Constants;

import java.util.Calendar;

public class AchievementsHelper {

    public static void scoreEvaluator(String highScore) {

        PreferenceManager achievePref = MainApplication.getPreferenceManager();

        // highScore must be a base-10 integer string. Something like "12.5" or an empty string
        // makes Integer.valueOf throw NumberFormatException before any achievement is checked.
        int score = Integer.valueOf(highScore, 10);

        //1. game score submitted from the user
        boolean isScoredToLB = achievePref.getAchievementBoolean("SCORED_TO_LEADERBOARD_FALG", false);
        // The flag is set only when the user is signed in and the score is positive. A zero score
        // or signed-out play leaves it false, so a later call tries again.
        if (!isScoredToLB) {
            if (GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication()) != null) {
                if (score > 0) {
                    //Unlock the achievement named Score submitted, Get Scored on Leaderboard
                    AchievementUtils.unlockAchievement(R.string.achievement_first_score_submitted, "achievement_first_score_submitted");
                    AchievementUtils.unlockAchievement(R.string.achievement_first_scored_to_leaderboard, "achievement_first_scored_to_leaderboard");
                    achievePref.setAchievementBoolean("SCORED_TO_LEADERBOARD_FALG", true);
                }
            }
        }

        //2. game played within the first hour after IST midnight
        if (System.currentTimeMillis() - Utils.getISTMidNightTimestamp() < Constants.HOUR) {
            // Entered when fewer than Constants.HOUR milliseconds have passed since the timestamp
            // from Utils.getISTMidNightTimestamp(). For example, a game 40 minutes after that
            // point qualifies, but one 90 minutes after does not.
            boolean firstHourGamePlayFlag = achievePref.getAchievementBoolean("PLAYED_IN_FIRST_HOUR_FLAG", false);
            if (!firstHourGamePlayFlag) {
                //Logged into google signin
                if (GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication()) != null) {
                    AchievementUtils.unlockAchievement(R.string.achievement_app_game_play_in_first_hour, "achievement_app_game_play_in_first_hour");
                    // Like the score flag, this is set only after a signed-in unlock, so a
                    // signed-out first-hour game can still earn the achievement on a later call.
                    achievePref.setAchievementBoolean("PLAYED_IN_FIRST_HOUR_FLAG", true);
                }
            }
        }
    }

    //streak achievements for opening the app on consecutive days
    public static void nDayAppOpenAchievements() {

        // The streak count persists under CONSECUTIVE_APP_OPEN_COUNT between calls. Each distinct
        // count unlocks at most once because of its own flag.
        PreferenceManager pref = MainApplication.getPreferenceManager();

        Long timeNow = System.currentTimeMillis();
        long lastAppOpenTime = pref.getLastAppOpenTime();

        // A stored last-open time of zero means no earlier open is recorded, so the counter starts
        // over at 1.
        if (lastAppOpenTime != 0) {

            // Defaults to 1 so that the first consecutive day produces a count of 2.
            int consecutiveCounts = pref.getAchievementInt("CONSECUTIVE_APP_OPEN_COUNT",1);

            // Both timestamps go through the same Utils call and are compared by their millisecond
            // values. When the values are equal, the counter is left untouched.
            Calendar calender_last = Utils.setZeroDayFromTimestamp(lastAppOpenTime);
            Calendar calender_now  = Utils.setZeroDayFromTimestamp(timeNow);

            if (calender_now.getTimeInMillis() != calender_last.getTimeInMillis()) {
                // Only a difference of exactly 86,400,000 ms extends the streak. For example, a
                // stored count of 2 and values one day apart give 3, which unlocks the 3-day
                // achievement. Any other non-zero difference resets the count to 1.
                if (calender_now.getTimeInMillis() - calender_last.getTimeInMillis() == 1000 * 60 * 60 * 24) {
                    consecutiveCounts++;
                    //save the new value
                    pref.setAchievementInt("CONSECUTIVE_APP_OPEN_COUNT", consecutiveCounts);
                    // Only counts 2 to 7 and 30 have a case. Other counts, such as 8 or 29, are
                    // saved without unlocking anything.
                    switch (consecutiveCounts) {
                        case 2:  {
                            Boolean isTwo = pref.getAchievementBoolean("TWO_DAY_PLAY_FLAG", false);
                            if (!isTwo) {
                                AchievementUtils.unlockAchievement(R.string.achievement_streak_2_days, "achievement_streak_2_days");
                                pref.setAchievementBoolean("TWO_DAY_PLAY_FLAG", true);
                            }
                            break;
                        }
                        case 3: {
                            Boolean isThree = pref.getAchievementBoolean("THREE_DAY_PLAY_FLAG", false);
                            if (!isThree) {
                                AchievementUtils.unlockAchievement(R.string.achievement_streak_3_days, "achievement_streak_3_days");
                                pref.setAchievementBoolean("THREE_DAY_PLAY_FLAG", true);
                            }
                            break;
                        }
                        case 4: {
                            Boolean isFour = pref.getAchievementBoolean("FOUR_DAY_PLAY_FLAG", false);
                            if (!isFour) {
                                AchievementUtils.unlockAchievement(R.string.achievement_streak_4_days, "achievement_streak_4_days");
                                pref.setAchievementBoolean("FOUR_DAY_PLAY_FLAG", true);
                            }
                            break;
                        }
                        case 5: {
                            Boolean isFive = pref.getAchievementBoolean("FIVE_DAY_PLAY_FLAG", false);
                            if (!isFive) {
                                AchievementUtils.unlockAchievement(R.string.achievement_streak_5_days, "achievement_streak_5_days");
                                pref.setAchievementBoolean("FIVE_DAY_PLAY_FLAG", true);
                            }
                            break;
                        }
                        case 6: {
                            Boolean isSix = pref.getAchievementBoolean("SIX_DAY_PLAY_FLAG", false);
                            if (!isSix) {
                                AchievementUtils.unlockAchievement(R.string.achievement_streak_6_days, "achievement_streak_6_days");
                                pref.setAchievementBoolean("SIX_DAY_PLAY_FLAG", true);
                            }
                            break;
                        }
                        case 7: {
                            Boolean isSeven = pref.getAchievementBoolean("SEVEN_DAY_PLAY_FLAG", false);
                            if (!isSeven) {
                                AchievementUtils.unlockAchievement(R.string.achievement_streak_7_days, "achievement_streak_7_days");
                                pref.setAchievementBoolean("SEVEN_DAY_PLAY_FLAG", true);
                            }
                            break;
                        }
                        case 30: {
                            Boolean isThirty = pref.getAchievementBoolean("THIRTY_DAY_PLAY_FLAG", false);
                            if (!isThirty) {
                                AchievementUtils.unlockAchievement(R.string.achievement_streak_30_days, "achievement_30_day_player");
                                pref.setAchievementBoolean("THIRTY_DAY_PLAY_FLAG", true);
                            }
                            break;
                        }
                    }
                } else {
                    // Reached when the two values differ by anything other than one day, such as a
                    // two-day gap, which restarts the streak.
                    MainApplication.getPreferenceManager().setAchievementInt("CONSECUTIVE_APP_OPEN_COUNT",1);
                }
            }
        } else {
            MainApplication.getPreferenceManager().setAchievementInt("CONSECUTIVE_APP_OPEN_COUNT",1);
        }
    }

    //4. if user opens app for second time on a day.
    public static void secondTimeAppOpenAchievement() {
        PreferenceManager prefs = MainApplication.getPreferenceManager();
        // DateUtils.isToday checks the stored time against the current day in the device's default
        // time zone. This is true only when an earlier open was already recorded today.
        if(DateUtils.isToday(prefs.getLastAppOpenTime())){
            boolean isAchievmentObtained = prefs.getAchievementBoolean("SECOND_TIME_APP_OPEN_FLAG",false);
            // Sign-in is required. If the user is signed out, the flag stays false and a later
            // open can still unlock.
            if(!isAchievmentObtained && GoogleSignIn.getLastSignedInAccount(MainApplication.getMainApplication())!=null){
                AchievementUtils.unlockAchievement(R.string.achievement_opened_the_app_for_second_time_on_a_day, "achievement_opened_the_app_for_second_time_on_a_day");
                prefs.setAchievementBoolean("SECOND_TIME_APP_OPEN_FLAG",true);
            }
        }
    }

    //returns true if the achievement is not yet obtained.
    public static boolean preEventUnlockChecker(String achievementId) {
        PreferenceManager achievePref = MainApplication.getPreferenceManager();
        // achievementId is used directly as the preference key. The method returns the inverse of
        // that stored flag, so a missing key counts as not yet obtained.
        boolean isIdFlagged = achievePref.getAchievementBoolean(achievementId, false);
        if (isIdFlagged) {
            return false;
        } else {
            return true;
        }
    }
}
