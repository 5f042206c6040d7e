/*
 * Moves saved game data and scores between React Native JavaScript and native storage. Most
 * methods hand off to GameUtils or to the PreferenceManager held by MainApplication. setGameData
 * instead writes to the "GAMEDATA" shared preferences itself, keeping one JSON object per date key
 * and merging one field into it per call. A score can be saved locally through
 * saveGameScoreToPefWithId or merged into the user's node under "purchases" in Firebase through
 * saveGameScoreToPurchases.
 */
package com.raldano.reactviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.raldano.MainApplication;
import com.raldano.helper.AchievementsHelper;
import com.raldano.helper.GameUtils;
import com.raldano.helper.PreferenceManager;
import com.raldano.helper.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class GameInfoBridge extends ReactContextBaseJavaModule {
    private static final String PREFS_NAME = "GAMEDATA";

    public GameInfoBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "GameInfo";
    }

  @ReactMethod
  public void getOwnedGameData(String ownedGameId,String deflt, Callback callback) {
    // If nothing is stored for ownedGameId, the caller's default string is passed back instead.
    String dataCallback =MainApplication.getPreferenceManager().getOwnedGameData(ownedGameId,deflt);
    callback.invoke(dataCallback);
  }

  /**
   * Turns the whole map into JSON text and stores it under the map's "gameid" value. Any exception
   * from converting, reading gameid or storing sends false, and true is sent only after the store
   * call returns.
   */
  @ReactMethod
  public void setOwnedGameData(ReadableMap saveData, Callback callback) {
    try{
        JSONObject jsonSAveData= Utils.convertReadableToJson(saveData);
        String gameId=saveData.getString("gameid");
        String stringedValue=jsonSAveData.toString();
        GameUtils.setOwnedGameData(gameId,stringedValue);
        callback.invoke(true);
    }catch(Exception e){
        Log.d("ERROR",""+e);
        callback.invoke(false);
    }
  }
  @ReactMethod
  public void removeOwnedGameData(String ownedGameId) {
    MainApplication.getPreferenceManager().removeOwnedGameData(ownedGameId);
  }

  @ReactMethod
  public void getGameData(String deflt, Callback callback) {
    String dataCallback =GameUtils.getGameData(deflt);
    callback.invoke(dataCallback);
  }

  /**
   * setPref is assigned again on every setGameData call, so it always refers to the preferences
   * used by the most recent call.
   */
  SharedPreferences setPref,getPref;
  @ReactMethod
  public  void setGameData(String date,String type,String data){
      if(getCurrentActivity()!=null) {
          setPref = getCurrentActivity().getSharedPreferences("GAMEDATA", Context.MODE_PRIVATE);
          Log.d("GAMEINFO", "from react: " + date + type + data + setPref.getString(date,"??"));
          try {
              JSONObject jsonObj = new JSONObject(setPref.getString(date, "{}"));
              // A type outside these five cases leaves the object unchanged, but it is still
              // written back below.
              switch (type){
                  case "game_name":
                      jsonObj.put("game_name", data);
                      break;
                  case "version":
                      jsonObj.put("version", data);
                      break;
                  case "hint":
                      jsonObj.put("hint", data);
                      break;
                  case "highscore":
                      jsonObj.put("highscore", data);
                      break;
                  case "imagescore":
                      jsonObj.put("imagescore", data);
                      break;
              }
              String info = jsonObj.toString();
              SharedPreferences.Editor editor=setPref.edit();
              editor.putString(date,info);
              // commit writes synchronously, so a read made after this method returns sees the new
              // value.
              editor.commit();
          }catch (Exception e){
              // Stored text that is not valid JSON ends up here. The exception is logged and
              // nothing is written.
              Crashlytics.logException(e);
          }

      }
  }

  @ReactMethod
  public  void saveGamePref(ReadableMap saveData,Callback callback){
    try{
        JSONObject jsonSAveData= Utils.convertReadableToJson(saveData);
        String stringedValue=jsonSAveData.toString();
        GameUtils.setGameData(stringedValue);
        callback.invoke(true);
    }catch(Exception e){
        Log.d("ERROR",""+e);
        callback.invoke(false);
    }
  }

  @ReactMethod
  public void saveGameScoreToPefWithId(String gameId,String score){
    // The same score string is saved under gameId and then passed on for achievement evaluation.
    GameUtils.setGameScoreWithId(gameId,score);
    AchievementsHelper.scoreEvaluator(score);
  }

  @ReactMethod
  public  void getGameSavePath(Callback callback){
    PreferenceManager pref= MainApplication.getPreferenceManager();
    String location=pref.getGameFileLocation();
    callback.invoke(location);
  }

  @ReactMethod
  public  void removeGamePreference(){
    GameUtils.removeGameData();
  }

  @ReactMethod
  public void saveGameScoreToPurchases(ReadableMap infoData){
      String userId = FirebaseAuth.getInstance().getUid();
      if (userId != null) {
          final String gameId = infoData.getString("gameid");
          final int score = infoData.getInt("score");
          HashMap<String, Object> dataObject = new HashMap<String, Object>();
          dataObject.put("score",score);
          FirebaseDatabase.getInstance().getReference("purchases").child(userId).child(gameId).updateChildren(dataObject);
      }
  }

}
