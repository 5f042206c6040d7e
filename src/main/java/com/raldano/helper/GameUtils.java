/*
 * Persists a game's score and state through the preference manager. setGameScoreWithId stores one
 * score/game-id pair as a single string. getGameIdScore reads it back and returns the score only
 * when the stored id matches the requested one, otherwise 0. The remaining methods delegate to the
 * preference manager.
 */
package com.raldano.helper;

import com.raldano.MainApplication;

import java.util.HashMap;

public class GameUtils {

    public static void setGameScoreWithId(String gameId, String score) {
        PreferenceManager pref = MainApplication.getPreferenceManager();
        HashMap<String, String> scoreMap = new HashMap<>();
        scoreMap.put("score", score);
        scoreMap.put("gameid", gameId);
        // Only one pair is kept. Storing a score for another game replaces the previous game's
        // entry.
        pref.setGameScore(scoreMap.toString());
    }

    public static double getGameIdScore(String gameId) {
        PreferenceManager pref = MainApplication.getPreferenceManager();
        String scoreData = pref.getGameScore();
        if (scoreData != null) {
            String scoreGameid = Utils.getDataFromJsonString("gameid", scoreData);
            String score = Utils.getDataFromJsonString("score", scoreData);
            // A missing, empty or different stored id falls through to 0. A matching entry whose
            // score isn't numeric makes Double.parseDouble throw NumberFormatException.
            if (!scoreGameid.isEmpty() && scoreGameid.equals(gameId)) {
                return Double.parseDouble(score);
            }
        }
        return Double.parseDouble("0");
    }

    /**
     * Clears both the game data and the stored score pair, so getGameIdScore returns 0 afterwards.
     */
    public static void removeGameData() {
        MainApplication.getPreferenceManager().removeGameData();
        MainApplication.getPreferenceManager().removeGameScore();
    }

    public static void removeGameDataAsync() {
        MainApplication.getPreferenceManager().removeGameDataAsync();
    }

    public static void setGameData(String value) {
        MainApplication.getPreferenceManager().setGameData(value);
    }

    public static String getGameData(String deflt) {
        return MainApplication.getPreferenceManager().getGameData(deflt);
    }

    public static void setOwnedGameData(String ownedGameId, String value) {
        MainApplication.getPreferenceManager().setOwnedGameData(ownedGameId, value);
    }

}
