/*
 * Wraps one private SharedPreferences file per holder and stores primitives, strings and
 * Gson-serialized objects under string keys. Static factories choose the file name: one fixed name
 * for each data area, plus a per-user map_settings_ file. The debug holder is a single shared
 * instance created on first use through the Holder class. Writes go through applyEdit, which
 * applies asynchronously, except commitInt and clearAll, which commit synchronously; reads go
 * straight to the preferences. Booleans are stored as the ints 1 and 0, and objects and lists as
 * JSON strings, so each value must be read with the getter that matches how it was written.
 */
package com.rallavex.pawfit.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rallavex.pawfit.ext.AppExtKt;
import com.rallavex.pawfit.ext.SharedPreferencesExtKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SecurelyDataHolder {

    private SharedPreferences preferences;
    private static final String PET_DATA = "PetData";
    private static final String TRACKERS_DATA = "TrackersData";
    private static final String RECORD_DATA = "RecordData";
    private static final String GUIDE_DATA = "GuideData";
    private static final String BILLING_DATA = "BillingData";
    private static final String DEBUG_DATA = "DebugData";
    private static final String FILE_DATA = "FileData";
    private static final String AD_NEW_DATA = "AdNewData";
    private static final String FEEDBACK_DATA = "FeedbackData";
    private static final String WIFI_PWD = "WifiPwd";
    private static final String PERMISSION_FLAG = "PermissionFlag";
    private static final String AUTH_DATA = "AuthData";



    public static SecurelyDataHolder forPet() {
        return new SecurelyDataHolder(PET_DATA);
    }

    public static SecurelyDataHolder forFeedback() {
        return new SecurelyDataHolder(FEEDBACK_DATA);
    }

    public static SecurelyDataHolder forTrackers() {
        return new SecurelyDataHolder(TRACKERS_DATA);
    }

    public static SecurelyDataHolder forWifiPwd() {
        return new SecurelyDataHolder(WIFI_PWD);
    }

    public static SecurelyDataHolder forRecord() {
        return new SecurelyDataHolder(RECORD_DATA);
    }

    public static SecurelyDataHolder forGuide() {
        return new SecurelyDataHolder(GUIDE_DATA);
    }

    public static SecurelyDataHolder forFile() {
        return new SecurelyDataHolder(FILE_DATA);
    }

    public static SecurelyDataHolder forMapSettings(long uid) {
        // Each uid gets its own file, so settings of different users stay separate; uid 42 uses
        // map_settings_42.
        return new SecurelyDataHolder("map_settings_" + uid);
    }

    public static SecurelyDataHolder forAdNew() {
        return new SecurelyDataHolder(AD_NEW_DATA);
    }

    public static SecurelyDataHolder forPermissionFlag() {
        return new SecurelyDataHolder(PERMISSION_FLAG);
    }

    public static SecurelyDataHolder forAuth() {
        return new SecurelyDataHolder(AUTH_DATA);
    }


    public static SecurelyDataHolder forBilling() {
        return new SecurelyDataHolder(BILLING_DATA);
    }

    /**
     * Unlike the factories, this returns the same holder on every call.
     */
    public static SecurelyDataHolder getDebugInstance() {
        return Holder.getInstance();
    }

    /**
     * Android caches SharedPreferences by name within a process, so several holders for the same
     * name share one underlying store and see each other's writes.
     */
    public SecurelyDataHolder(String name) {
        preferences = AppExtKt.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so the call returns
     * before the data is persisted.
     */
    private void applyEdit(OnEditorListener listener) {
        SharedPreferences.Editor editor = preferences.edit();
        listener.applyTo(editor);
        editor.apply();
    }

    /**
     * commit writes to disk on the calling thread; its success flag is ignored.
     */
    private void commitEdit(OnEditorListener onEditorListener) {
        SharedPreferences.Editor editor = preferences.edit();
        onEditorListener.applyTo(editor);
        editor.commit();
    }

    /**
     * The value is turned into JSON with the shared Gson from GsonsHolder and saved as a string;
     * read it back with getObject, getObjectByType or getList.
     */
    public void putObject(final String key, final @Nullable Object value) {
        applyEdit(new OnEditorListener() {
            @Override
            public void applyTo(SharedPreferences.Editor editor) {
                editor.putString(key, GsonsHolder.getGson().toJson(value));
            }
        });
    }

    public void putDouble(final String key, final @Nullable double value) {
        applyEdit(new OnEditorListener() {
            @Override
            public void applyTo(SharedPreferences.Editor editor) {
                SharedPreferencesExtKt.putDouble(editor, key, value);
            }
        });
    }

    public void putInt(final String key, final @Nullable int value) {
        applyEdit(new OnEditorListener() {
            @Override
            public void applyTo(SharedPreferences.Editor editor) {
                editor.putInt(key, value);
            }
        });
    }

    /**
     * The only put method that persists synchronously before returning.
     */
    public void commitInt(final String key, final @Nullable int value) {
        commitEdit(new OnEditorListener() {
            @Override
            public void applyTo(SharedPreferences.Editor editor) {
                editor.putInt(key, value);
            }
        });
    }

    public void putLong(final String key, final @Nullable long value) {
        applyEdit(new OnEditorListener() {
            @Override
            public void applyTo(SharedPreferences.Editor editor) {
                editor.putLong(key, value);
            }
        });
    }

    public void putString(final String key, final @Nullable String value) {
        applyEdit(new OnEditorListener() {
            @Override
            public void applyTo(SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    /**
     * Removes every key in this file, synchronously.
     */
    public void clearAll() {
        preferences.edit().clear().commit();
    }

    public boolean getBoolean(String key, boolean defVal) {
        // Reads an int because putBoolean writes 1 or 0; a key written as a real boolean would
        // make getInt throw ClassCastException. Any nonzero int counts as true.
        return preferences.getInt(key, defVal ? 1 : 0) != 0;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return getObjectOrDefault(key, clazz, null);
    }

    /**
     * A missing key or an empty string returns def, as does JSON that Gson rejects with
     * JsonSyntaxException.
     */
    public <T> T getObjectOrDefault(String key, Class<T> clazz, @Nullable T def) {
        String json = preferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return def;
        }
        try {
            return GsonsHolder.getGson().fromJson(json, clazz);
        } catch (JsonSyntaxException jse) {
            return def;
        }
    }

    /**
     * typeOfT can carry generic parameters that a Class cannot, such as a map type built with
     * TypeToken.
     */
    public <T> T getObjectByType(String key, Type typeOfT) {
        return getObjectByTypeOrDefault(key,typeOfT,null);
    }
    public <T> T getObjectByTypeOrDefault(String key, Type typeOfT, @Nullable T def) {
        String json = preferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return def;
        }
        try {
            return GsonsHolder.getGson().fromJson(json, typeOfT);
        } catch (JsonSyntaxException jse) {
            return def;
        }
    }

    public <T> List<T> getList(String key, Class<T> clazz) {
        return getListOrDefault(key, clazz, null);
    }

    /**
     * Parses the stored array as JsonObject elements first and then converts each one to clazz, so
     * every element must be a JSON object. A fresh ArrayList is returned on success; a missing
     * key, an empty string or a JsonSyntaxException returns def.
     */
    public <T> List<T> getListOrDefault(String key, Class<T> clazz, @Nullable List<T> def) {
        String listStr = preferences.getString(key, null);
        if (TextUtils.isEmpty(listStr)) {
            return def;
        }
        Gson gson = GsonsHolder.getGson();
        TypeToken<List<JsonObject>> type = new TypeToken<List<JsonObject>>() {
        };
        try {
            List<JsonObject> resultList = gson.fromJson(listStr, type.getType());
            List<T> result = new ArrayList<>();
            for (JsonObject jsonObject : resultList) {
                result.add(gson.fromJson(jsonObject, clazz));
            }
            return result;
        } catch (JsonSyntaxException jse) {
            return def;
        }

    }

    /**
     * Delegates to the SharedPreferences extension that putDouble also uses to write.
     */
    public double getDouble(String key, double defVal) {
        return SharedPreferencesExtKt.getDouble(preferences, key, defVal);
    }

    public int getInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return preferences.getLong(key, defVal);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getStringOrDefault(String key, @Nullable String defVal) {
        return preferences.getString(key, defVal);
    }

    /**
     * Stored as the int 1 or 0 to match getBoolean.
     */
    public void putBoolean(final String key,final boolean value) {
        applyEdit(new OnEditorListener() {
            @Override
            public void applyTo(SharedPreferences.Editor editor) {
                editor.putInt(key, value?1:0);
            }
        });
    }

    private static class Holder{
        /**
         * Created when the Holder class is first initialised, which happens on the first
         * getInstance call, so the debug file is not opened before then.
         */
        private static SecurelyDataHolder INSTANCE = new SecurelyDataHolder(DEBUG_DATA);

        static SecurelyDataHolder getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Lets each put method supply only its editor change, while applyEdit or commitEdit creates
     * the editor and finishes it.
     */
    private interface OnEditorListener{
        void applyTo(SharedPreferences.Editor editor);
    }
}
