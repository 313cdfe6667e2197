/*
 * Process-wide singleton that mirrors a fixed set of user and app settings as public fields backed
 * by one SharedPreferences file. load copies each stored key into its field and substitutes a
 * default when a key is absent. Callers then read or change the fields directly and call save,
 * which writes every field back in one synchronous commit. Until load runs, the fields hold Java
 * defaults (null, false, 0). Changes made only to the fields are lost unless save runs.
 */
package com.evvorix.msis.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static Preferences instance = null;
    public SharedPreferences settings;
    public SharedPreferences.Editor settingsEdit;
    /**
     * Name of the backing file. If it changes, load finds no keys and falls back to every default.
     */
    private final String SHARED_PREFERENCE_NAME = "com.evvorix.cltoday";
    /**
     * These key strings are the names stored on disk. Renaming one leaves its old value unread,
     * and load then returns the default.
     */
    private final String GCM_REGISTRATION_ID = "GCM_REGISTRATION_ID";
    private final String USER_NAME = "USER_NAME";
    private final String USER_ID = "USER_ID";
    private final String NAME = "NAME";
    private final String IS_LOGGED_IN = "IS_LOGGED_IN";
    private final String APP_VERSION = "APP_VERSION";
    private final String DOWNLOAD_DIRECTORY_PATH = "DOWNLOAD_DIRECTORY_PATH";
    private final String STUDENT_TYPE = "STUDENT_TYPE";
    private final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
    private final String IS_IIFT_COMPENDIUM_PURCHASED = "IS_IIFT_COMPENDIUM_PURCHASED";
    private final String IS_XAT_SNAP_GA_PURCHASED = "IS_XAT_SNAP_GA_PURCHASED";
    private final String LAST_LOGIN_TIMESTAMP = "LAST_LOGIN_TIMESTAMP";
    private final String APP_OPEN_COUNT = "APP_OPEN_COUNT";
    private final String FEEDBACK_CHOICE = "FEEDBACK_CHOICE";
    private final String INSTALLATION_ID = "INSTALLATION_ID";
    private final String PROFILE_PIC_PATH="PROFILE_PIC_PATH";

    public String gcmRegistrationId;
    public String userName;
    public String userId;
    public String name;
    public boolean isLoggedIn;
    public String appVersion;
    public String downloadDirectoryPath;
    public String studentType;
    public boolean isFirstLaunch;
    public boolean isIIFTCompendiumPurchased;
    public boolean isXATSNAP_GAPurchased;
    public String feedbackChoice;
    public String installationID;
    public String profilePicPath;

    /**
     * Resets fields in memory only; save must follow to persist the reset. gcmRegistrationId,
     * isXATSNAP_GAPurchased and lastLoginTimestamp are left unchanged.
     */
    protected void initializedefaultPreferences() {
        name = "";
        isLoggedIn = false;
        isFirstLaunch = true;
        userName = "";
        userId = "";
        appVersion = "";
        downloadDirectoryPath = "";
        studentType = "";
        isIIFTCompendiumPurchased = false;
        appOpenCount=0;
        // "NONE" matches the default that load uses for this key.
        feedbackChoice="NONE";
        installationID="";
        profilePicPath="";
    }

    public void load(Context context) {

        settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        isLoggedIn = settings.getBoolean(IS_LOGGED_IN, false);
        gcmRegistrationId = settings.getString(GCM_REGISTRATION_ID, "");
        userName = settings.getString(USER_NAME, "");
        userId = settings.getString(USER_ID, "");
        name = settings.getString(NAME, "");
        // An absent version key yields "2.0.4", unlike the empty string that
        // initializedefaultPreferences sets.
        appVersion = settings.getString(APP_VERSION, "2.0.4");
        downloadDirectoryPath = settings.getString(DOWNLOAD_DIRECTORY_PATH, "");
        studentType=settings.getString(STUDENT_TYPE,"");
        isFirstLaunch=settings.getBoolean(IS_FIRST_LAUNCH,true);
        isIIFTCompendiumPurchased=settings.getBoolean(IS_IIFT_COMPENDIUM_PURCHASED,false);
        isXATSNAP_GAPurchased=settings.getBoolean(IS_XAT_SNAP_GA_PURCHASED,false);
        // With no stored timestamp, the default is the time of this load. On a fresh install, load
        // therefore reports a last login at the current moment.
        lastLoginTimestamp=settings.getLong(LAST_LOGIN_TIMESTAMP, System.currentTimeMillis());
        appOpenCount=settings.getLong(APP_OPEN_COUNT,0);
        feedbackChoice=settings.getString(FEEDBACK_CHOICE,"NONE");
        installationID=settings.getString(INSTALLATION_ID,"");
        profilePicPath=settings.getString(PROFILE_PIC_PATH,"");
    }
    /**
     * These fields are declared below load, which is fine because field order doesn't matter for
     * instance fields.
     */
    public long lastLoginTimestamp;
    public long appOpenCount;
    /**
     * Rewrites every key, not just the ones that changed. A null string field makes putString
     * remove that key, so the next load returns that key's default. For example, a null
     * gcmRegistrationId loads back as "".
     */
    public void save(Context context) {

        settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        settingsEdit = settings.edit();
        settingsEdit.putBoolean(IS_LOGGED_IN, isLoggedIn);
        settingsEdit.putString(GCM_REGISTRATION_ID, gcmRegistrationId);
        settingsEdit.putString(USER_NAME, userName);
        settingsEdit.putString(USER_ID, userId);
        settingsEdit.putString(NAME, name);
        settingsEdit.putString(APP_VERSION, appVersion);
        settingsEdit.putString(DOWNLOAD_DIRECTORY_PATH, downloadDirectoryPath);
        settingsEdit.putString(STUDENT_TYPE, studentType);
        settingsEdit.putBoolean(IS_FIRST_LAUNCH,isFirstLaunch);
        settingsEdit.putBoolean(IS_IIFT_COMPENDIUM_PURCHASED,isIIFTCompendiumPurchased);
        settingsEdit.putBoolean(IS_XAT_SNAP_GA_PURCHASED, isXATSNAP_GAPurchased);
        settingsEdit.putLong(LAST_LOGIN_TIMESTAMP, lastLoginTimestamp);
        settingsEdit.putLong(APP_OPEN_COUNT, appOpenCount);
        settingsEdit.putString(FEEDBACK_CHOICE, feedbackChoice);
        settingsEdit.putString(INSTALLATION_ID, installationID);
        settingsEdit.putString(PROFILE_PIC_PATH, profilePicPath);


        // commit writes to disk on the calling thread. Its success result is not checked here.
        settingsEdit.commit();
    }

    /**
     * The private constructor means instances come only from getInstance.
     */
    private Preferences() {
    }

    /**
     * Builds the instance on the first call and returns it afterwards. The returned object holds
     * no stored values until load is called.
     */
    public static Preferences getInstance() {
        if (instance == null)
            instance = new Preferences();

        return instance;
    }

}
