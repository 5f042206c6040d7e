/*
 * Wraps four SharedPreferences stores behind typed getters and setters: the default app store for
 * counters, timestamps, identifiers and flags; a "CodePush" store that is only read for a version
 * label; a "GAMEDATA" store for global and per-id game strings; and an achievement store that
 * mirrors the generic accessors. Most writes use apply(), which updates memory at once and writes
 * to disk in the background, while writes and one removal on the game store use commit(), which
 * writes synchronously. Doubles are kept as their raw long bits.
 */
package com.raldano.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
	private static final String TAG = "PreferenceManager";
	
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String ANDROID_ID = "ANDROID_ID";
	public static final String PHONE_YEAR = "PHONE_YEAR";
	public static final String NOTIFICATIONS_ENABLED = "NOTIFICATIONS_ENABLED";
	public static final String SESSION_COUNT = "SESSION_COUNT";
	public static final String APP_OPENING_COUNT = "APP_OPENING_COUNT";
	public static final String APP_FIRST_OPEN_TIME = "APP_FIRST_OPEN_TIME";
	public static final String LAST_APP_OPEN_TIME = "LAST_APP_OPEN_TIME";
	public static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
	public static final String FIRST_LOGIN_TIME = "FIRST_LOGIN_TIME";

	public static final String PLAYER_ID = "PLAYER_ID";
	public static final String PLAYER_NAME = "PLAYER_NAME";

	public static final String LAST_DEVICE_INFO_SYNC = "LAST_DEVICE_INFO_SYNC";

	public static final String LAST_SESSION_START_TIME = "LAST_SESSION_START_TIME";

	public static final String PROFILE_SYNCED_TIME = "PROFILE_SYNCED_TIME";

	/**
	 * These flag keys are private, so they are only read or set through the matching methods
	 * below. Each reads false until its setter stores true, and no method here clears them.
	 */
	private static final String LANVIREN_APP_OPENED_ON_SECOND_DAY_EVENT_SENT = "LANVIREN_APP_OPENED_ON_SECOND_DAY_EVENT_SENT";
	private static final String LANVIREN_APP_OPENED_ON_SEVENTH_DAY_EVENT_SENT = "LANVIREN_APP_OPENED_ON_SEVENTH_DAY_EVENT_SENT";
	private static final String LANVIREN_APP_OPENED_ON_FOURTEEN_DAY_EVENT_SENT = "LANVIREN_APP_OPENED_ON_FOURTEEN_DAY_EVENT_SENT";
	private static final String PERMISSION_DENIED_COUNT = "PERMISSION_DENIED_COUNT";

	private SharedPreferences preferences;
	/**
	 * Package-private, unlike the other handles, so classes in this package can read the CodePush
	 * store directly.
	 */
	SharedPreferences codepushSharePref;

	private SharedPreferences gamePreferences;
	/**
	 * GAME_DATA names the store file, while the other constants are keys. GAME_SCORE_DATA and
	 * GAME_FILE_LOCATION are read and written through the default store, not gamePreferences.
	 */
	private static final String GAME_DATA = "GAMEDATA";
	private static final String GAME_GLOBAL_DATA = "GAME_GLOBAL_DATA";
	private static final String GAME_SCORE_DATA = "GAME_SCORE_DATA";
	private static final String GAME_FILE_LOCATION = "GAME_FILE_LOCATION";

	private SharedPreferences achievementPreferneces;
	private static final String ACHIEVEMENT_PREFERENCES = "ACHIEVEMENT_PREFERENCES";


	public PreferenceManager(Context mContext) {
		// Fully qualified because this class shares the simple name PreferenceManager with the
		// Android class.
		preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
		codepushSharePref = mContext.getSharedPreferences("CodePush", Context.MODE_PRIVATE);
		gamePreferences = mContext.getSharedPreferences(GAME_DATA, Context.MODE_PRIVATE);
		achievementPreferneces = mContext.getSharedPreferences(ACHIEVEMENT_PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defVal) {
		return preferences.getBoolean(key, defVal);

	}

	public void setBoolean(String key, boolean val) {

		preferences.edit().putBoolean(key, val).apply();
	}

	public int getInt(String key, int defVal) {
		return preferences.getInt(key, defVal);

	}

	public void setInt(String key, int val) {

		preferences.edit().putInt(key, val).apply();
	}

	public long getLong(String key, long defVal) {
		return preferences.getLong(key, defVal);

	}

	public void setLong(String key, long val) {

		preferences.edit().putLong(key, val).apply();
	}

	public float getFloat(String key, float defVal) {

		return preferences.getFloat(key, defVal);
	}

	public void setFloat(String key, float val) {
		preferences.edit().putFloat(key, val).apply();
	}

	public double getDouble(String key, double defVal) {

		// The default is turned into bits before the lookup, so a missing key converts back to
		// exactly defVal. Calling getLong on the same key returns the raw bit pattern, not a
		// rounded number.
		return Double.longBitsToDouble(getLong(key,Double.doubleToLongBits(defVal)));
	}

	public void setDouble(String key, double val) {
		// Stored as a long, so getFloat or getString on this key would not read it back.
		setLong(key, Double.doubleToLongBits(val));
	}

	public String getString(String key, String defVal) {

		return preferences.getString(key, defVal);
	}

	public void setString(String key, String val) {
		preferences.edit().putString(key, val).apply();
	}

	public void removeString(String key) {
		preferences.edit().remove(key).apply();
	}

	public boolean getAchievementBoolean(String key, boolean defVal) {
		return achievementPreferneces.getBoolean(key, defVal);

	}

	public void setAchievementBoolean(String key, boolean val) {

		achievementPreferneces.edit().putBoolean(key, val).apply();
	}

	public int getAchievementInt(String key, int defVal) {
		return achievementPreferneces.getInt(key, defVal);

	}

	public void setAchievementInt(String key, int val) {

	    achievementPreferneces.edit().putInt(key, val).apply();
	}

	public long getAchievementLong(String key, long defVal) {
		return achievementPreferneces.getLong(key, defVal);

	}

	public void setAchievementLong(String key, long val) {

		achievementPreferneces.edit().putLong(key, val).apply();
	}

	public float getAchievementFloat(String key, float defVal) {

		return achievementPreferneces.getFloat(key, defVal);
	}

	public void setAchievementFloat(String key, float val) {
		achievementPreferneces.edit().putFloat(key, val).apply();
	}

	public double getAchievementDouble(String key, double defVal) {

		// Uses the same bit encoding as getDouble, but against the achievement store.
		return Double.longBitsToDouble(achievementPreferneces.getLong(key,Double.doubleToLongBits(defVal)));
	}

	public void setAchievementDouble(String key, double val) {
		achievementPreferneces.edit().putLong(key, Double.doubleToLongBits(val)).apply();
	}

	public String getAchievementString(String key, String defVal) {

		return achievementPreferneces.getString(key, defVal);
	}

	public void setAchievementString(String key, String val) {
		achievementPreferneces.edit().putString(key, val).apply();
	}

	public void removeAchievementString(String key) {
		achievementPreferneces.edit().remove(key).apply();
	}

	public boolean getNotificationStatus() {
		// Defaults to true, so notifications count as enabled until false is stored.
		return preferences.getBoolean(NOTIFICATIONS_ENABLED, true);
	}

	public int getSessionCount() {
		return preferences.getInt(SESSION_COUNT, 0);
	}

	public int getAppOpenCount() {
		return preferences.getInt(APP_OPENING_COUNT, 0);
	}

	public long getFirstAppOpenTime() {
		return preferences.getLong(APP_FIRST_OPEN_TIME, 0);
	}

	public void setFirstAppOpenTime(){

		// A stored value of 0 or less counts as unset. The first call records the current time,
		// and later calls leave it unchanged.
		if (getFirstAppOpenTime() <= 0) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(APP_FIRST_OPEN_TIME, System.currentTimeMillis());
			editor.apply();
		}
	}

	public long getLastAppOpenTime() {
		return preferences.getLong(LAST_APP_OPEN_TIME, 0);
	}

	public void setLastAppOpenTime(){
		// Unlike the first-open time, this is overwritten on every call.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(LAST_APP_OPEN_TIME, System.currentTimeMillis());
		editor.apply();
	}

	public String getDeviceId() {
		// The device id is created lazily. The first call generates and saves a UUID, and later
		// calls return the saved value until the key is removed.
		String deviceId = preferences.getString(DEVICE_ID, null);

		if (deviceId == null) {
			deviceId = Utils.generateRandomUUID();
			preferences.edit().putString(DEVICE_ID, deviceId).apply();
		}
		return deviceId;
	}

	public String getPhoneYear() {
		return preferences.getString(PHONE_YEAR, null);
	}

	public void setPhoneYear(String year) {

		preferences.edit().putString(PHONE_YEAR, year).apply();
	}

	public void setGameInfo(){
    }

	public String GetGameInfo(String date){
		return "";
	}
	
	public void incrementAppOpenCount() {

		SharedPreferences.Editor editor = preferences.edit();
		// Read-modify-write: a missing count reads as 0 and is written as 1, and a stored 4
		// becomes 5.
		editor.putInt(APP_OPENING_COUNT, getAppOpenCount() + 1);
		editor.apply();
	}

	public void incrementSessionCount() {

		SharedPreferences.Editor editor = preferences.edit();
		// Same pattern as the open count, applied to the session counter.
		editor.putInt(SESSION_COUNT, getSessionCount() + 1);
		editor.apply();
	}

	public boolean lanvirenAppOpenedOnSecondDayEventSent() {
		return getBoolean(LANVIREN_APP_OPENED_ON_SECOND_DAY_EVENT_SENT, false);
	}

	public void setLanvirenAppOpenedOnSecondDayEventSent() {
		setBoolean(LANVIREN_APP_OPENED_ON_SECOND_DAY_EVENT_SENT, true);
	}

	public boolean lanvirenAppOpenedOnSeventhDayEventSent() {
		return getBoolean(LANVIREN_APP_OPENED_ON_SEVENTH_DAY_EVENT_SENT, false);
	}

	public void setLanvirenAppOpenedOnSeventhDayEventSent() {
		setBoolean(LANVIREN_APP_OPENED_ON_SEVENTH_DAY_EVENT_SENT, true);
	}

	public boolean lanvirenAppOpenedOnFourteenDayEventSent() {
		return getBoolean(LANVIREN_APP_OPENED_ON_FOURTEEN_DAY_EVENT_SENT, false);
	}

	public void setLanvirenAppOpenedOnFourteenDayEventSent() {
		setBoolean(LANVIREN_APP_OPENED_ON_FOURTEEN_DAY_EVENT_SENT, true);
	}

	public String getCodepushVersion() {
		// When no report is stored, the default "v0" has no colon, so the split gives one element
		// and the method returns null.
		String lastCodepushUpdated = codepushSharePref.getString("CODE_PUSH_LAST_DEPLOYMENT_REPORT", "v0");
		String[] labelArray = lastCodepushUpdated.split(":");
		String version = null;
		// Only the second colon-separated part is returned: "abc:v12" gives "v12", and "a:b:c"
		// gives "b".
		if (labelArray.length > 1) {
			version = labelArray[1];
		}
		return version;
	}


	public String getGameData(String deflt) {
        return gamePreferences.getString(GAME_GLOBAL_DATA, deflt);
    }


	public void setGameData(String value) {
		try {
			// commit() writes synchronously, and its boolean result is not checked. Any exception
			// is caught and ignored, so the caller gets no signal either way.
			gamePreferences.edit().putString(GAME_GLOBAL_DATA, value).commit();
		}catch(Exception e){

		}

	}

	public void removeGameData() {

		SharedPreferences.Editor editor = gamePreferences.edit();
		// This removal is synchronous; removeGameDataAsync removes the same key with apply().
		editor.remove(GAME_GLOBAL_DATA);
		editor.commit();
	}

	public String getOwnedGameData(String ownedGameId, String deflt) {
		// Per-game entries share the game store with the global entry, so an id equal to
		// "GAME_GLOBAL_DATA" addresses the global data.
		return gamePreferences.getString(ownedGameId, deflt);
	}


	public void setOwnedGameData(String ownedGameData, String value) {
		try {
			// Same synchronous write as setGameData, and exceptions are ignored in the same way.
			gamePreferences.edit().putString(ownedGameData, value).commit();
		}catch(Exception e){

		}

	}

	public void removeOwnedGameData(String ownedGameData) {

		SharedPreferences.Editor editor = gamePreferences.edit();
		editor.remove(ownedGameData);
		editor.commit();
	}

	public String getGameScore() {
        // Goes through the default store; returns null when no score has been saved.
        return getString(GAME_SCORE_DATA, null);
    }


	public void setGameScore(String scoreData) {
		setString(GAME_SCORE_DATA, scoreData);
	}

	public void removeGameScore() {

		// Removes the score from the default store, where setGameScore wrote it.
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(GAME_SCORE_DATA);
		editor.apply();

	}


	public void removeGameDataAsync() {

		SharedPreferences.Editor editor = gamePreferences.edit();
		editor.remove(GAME_GLOBAL_DATA);
		// apply() removes the key from memory at once and deletes it on disk later, without
		// blocking the caller.
		editor.apply();
	}

	public String getGameFileLocation() {
		// Returns "INTERNAL" until a location has been stored.
		return getString(GAME_FILE_LOCATION, "INTERNAL");
	}

	public void setGameFileLocation(String location) {
		setString(GAME_FILE_LOCATION, location);
	}

	public void setPermissionDeniedCount(int count) {
		setInt(PERMISSION_DENIED_COUNT, count);
	}

	public int getPermissionDeniedCount() {
		// Returns 0 until a count is stored; this class only overwrites the count and never
		// increments it.
		return getInt(PERMISSION_DENIED_COUNT, 0);
	}

	public void setPlayerId(String id) {
		setString(PLAYER_ID, id);
	}

	public String getPlayerId() {
		return getString(PLAYER_ID, null);
	}

	public void setPlayerName(String name) {
		setString(PLAYER_NAME, name);
	}

	public String getPlayerName(String deflt) {
		// The caller supplies the fallback, which is returned while no name is stored.
		return getString(PLAYER_NAME, deflt);
	}

	public void setFirstLoginTime(long time){
		setLong(FIRST_LOGIN_TIME,time);
	}

	public long getFirstLoginTime(long defaultTime){
		// The caller's defaultTime is returned until setFirstLoginTime or setLoginTime has stored
		// a value.
		return getLong(FIRST_LOGIN_TIME, defaultTime);
	}

	public long getLastLoginTime(long defaultTime){
		return getLong(LAST_LOGIN_TIME, defaultTime);
	}

	public void setLoginTime(long time){

		// The login state is checked before either time is stored. If UserUtils.isLoggedIn()
		// returns false, the time is also saved as the first login, so each call in that state
		// overwrites the first-login time.
		if(!UserUtils.isLoggedIn()){
			setFirstLoginTime(time);
		}

		// The last-login time is updated on every call, whatever the login state.
		setLong(LAST_LOGIN_TIME, time);

	}

	public void setLastProfileSyncedTime(long time){
		setLong(PROFILE_SYNCED_TIME, time);
	}

	public long getLastProfileSyncedTime(){
		// Returns 0 until a sync time is stored.
		return getLong(PROFILE_SYNCED_TIME, 0);
	}

}
