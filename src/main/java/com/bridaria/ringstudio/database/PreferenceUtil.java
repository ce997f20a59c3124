/*
 * Persists a single login flag in the app's default shared preferences, stored under the key
 * isLoggedIn. A read returns false when the flag has never been written.
 */
package com.bridaria.ringstudio.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    Context mContext;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor spEditor;
    private final String isLoggedIn="isLoggedIn";

    public PreferenceUtil(Context mContext) {
        this.mContext = mContext;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public Boolean getIsLoggedIn() {
        return sharedPreferences.getBoolean(isLoggedIn, false);
    }

    public void setIsLoggedIn(boolean isLoggedIn_status) {
        spEditor = sharedPreferences.edit();
        spEditor.putBoolean(isLoggedIn,isLoggedIn_status );
        // commit() writes to disk before returning rather than in the background.
        spEditor.commit();
    }

}
