/*
 * Keeps the session in the private passport_user preferences: token, internal code, the stored
 * profile JSON and open id. get() builds a new instance with its own editor each time, so values
 * staged on one instance are never written by another instance's save(). Getters read committed
 * values and return "" or 0 when nothing is stored.
 */
package com.transsion.passort.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.transsion.passort.lib.mode.ProfileResponse;

/**
 * The local session. Setters only stage a value; save() writes what was staged.
 */
public class UserPrefs {
    public static final String NAME = "passport_user";
    public static final String TOKEN = "token";
    public static final String INTERNAL_CODE = "internal_code";
    public static final String PROFILE = "profile";
    public static final String OPEN_ID = "open_id";

    public SharedPreferences prefs;
    /**
     * Created once per instance. Every setter stages its value here until save() is called.
     */
    public SharedPreferences.Editor editor;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static UserPrefs get(Context context) {
        return new UserPrefs(context);
    }

    public String getToken() {
        return prefs.getString(TOKEN, "");
    }

    public void setToken(String token) {
        editor.putString(TOKEN, token);
    }

    public String getInternalCode() {
        return prefs.getString(INTERNAL_CODE, "");
    }

    public void setInternalCode(String code) {
        editor.putString(INTERNAL_CODE, code);
    }

    /**
     * Null when no profile is stored.
     */
    public ProfileResponse getProfile() {
        String profile = prefs.getString(PROFILE, "");
        // Gson parses the stored JSON into a ProfileResponse, and a malformed string makes
        // fromJson throw.
        return profile.isEmpty() ? null : new Gson().fromJson(profile, ProfileResponse.class);
    }

    public void setProfile(String profile) {
        editor.putString(PROFILE, profile);
    }

    public long getOpenId() {
        return prefs.getLong(OPEN_ID, 0);
    }

    public void setOpenId(long openId) {
        editor.putLong(OPEN_ID, openId);
    }

    public void save() {
        // commit writes synchronously, so it blocks the calling thread until the preferences file
        // is written.
        editor.commit();
    }
}
