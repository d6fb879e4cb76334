package pereira.agnaldo.wallpaperchanger.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers over the app's default SharedPreferences. Every write calls commit(), which
 * blocks until the value is written; its boolean result is ignored.
 */
public final class PrefUtil {

    public static final String ACTIVITY_MAIN_FOREGROUND = "activityMainForeground";

    /**
     * All keys in this class share this one default preferences file. A key name reused for a
     * different type clashes on read.
     */
    public static SharedPreferences getSharedPreferences( Context ctx) {

        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static Editor getEditorPreferences( Context ctx) {

        return getSharedPreferences(ctx).edit();
    }

    /**
     * Stores a preference into the sharedpreferences mechanism's string entry
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @param value
     *            {@link String}
     */
    public static void setPreference( Context ctx,
                                      String key,
                                      String value) {

        Editor edit = getEditorPreferences(ctx);
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Sets a Null Preference object.
     * @param context Context.
     * @param key Key that object will be set null
     */
    public static void setNullPreference(Context context, String key) {

        // Android treats putString with null as a removal, so contains(key) is false afterwards.
        Editor edit = getEditorPreferences(context);
        edit.putString(key, null);
        edit.commit();
    }
    /**
     * Stores a preference into the sharedpreferences mechanism's int entry
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @param value
     *            int
     */
    public static void setPreference( Context ctx,
                                      String key,
                                      int value) {

        Editor edit = getEditorPreferences(ctx);
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Stores a preference into the sharedpreferences mechanism's boolean entry
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @param value
     *            {@link Boolean}
     */
    public static void setPreference( Context ctx,
                                      String key,
                                      Boolean value) {

        // The Boolean is auto-unboxed by putBoolean, so passing null throws NullPointerException.
        Editor edit = getEditorPreferences(ctx);
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Stores a preference into the sharedpreferences mechanism's float entry
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @param value
     *            float
     */
    public static void setPreference( Context ctx,
                                      String key,
                                      float value) {

        Editor edit = getEditorPreferences(ctx);
        edit.putFloat(key, value);
        edit.commit();
    }

    /**
     * Stores a preference into the sharedpreferences mechanism's long entry
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @param value
     *            long
     */
    public static void setPreference( Context ctx,
                                      String key,
                                      long value) {

        Editor edit = getEditorPreferences(ctx);
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Removes the object of the stored preference by key
     * @param ctx {@link Context}
     * @param key {@link String} key
     */
    public static void removePreference( Context ctx,
                                         String key) {

        Editor edit = getEditorPreferences(ctx);
        edit.remove(key);
        edit.commit();
    }

    /**
     * Retrieves a preference from sharedprefernces instance by the key
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @return {@link String}
     */
    public static String getStringPreference( Context ctx,
                                              String key) {

        String result = null;
        try {
            // getString throws ClassCastException when the key holds another type; that case is
            // mapped to null, the same as an absent key.
            result = getSharedPreferences(ctx).getString(key, null);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Retrieves a preference from sharedprefernces instance by the key
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @return {@link String}
     */
    public static String getStringPreference( Context ctx,
                                              String key, String strDefault) {

        String result = strDefault;
        try {
            // A type mismatch yields strDefault, the same as an absent key.
            result = getSharedPreferences(ctx).getString(key, strDefault);
        } catch (Exception e) {
            result = strDefault;
        }
        return result;
    }

    /**
     * Retrieves an int preference from sharedpreferences instance by the key
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @return int
     */
    public static int getIntPreference( Context ctx,
                                        String key) {

        // -1 stands for absent or unreadable, so a stored -1 cannot be told apart from a missing
        // key.
        return getIntPreference(ctx, key, -1);
    }

    /**
     * Retrieves an int preference from sharedpreferences instance by the key
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @param intDefault
     *            int
     * @return int
     */
    public static int getIntPreference( Context ctx,
                                        String key,
                                        int intDefault) {

        // On a type mismatch the trace is printed and intDefault is returned.
        int result = intDefault;
        try {

            result = getSharedPreferences(ctx).getInt(key, intDefault);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retrieves a long preference from sharedpreferences instance by the key
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @return long
     */
    public static long getLongPreference( Context ctx,
                                          String key) {

        return getLongPreference(ctx, key, -1L);
    }

    /**
     * Retrieves a long preference from sharedpreferences instance by the key
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @param longDefault
     *            long
     * @return long
     */
    public static long getLongPreference( Context ctx,
                                          String key,
                                          long longDefault) {

        long result = longDefault;
        // Only this getter checks for a null context; it returns the default without touching
        // preferences.
        if (ctx != null) {

            try {
                result = getSharedPreferences(ctx).getLong(key,
                        longDefault);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean containsKey(Context ctx, String key) {
        // True for a key of any stored type.
        return getSharedPreferences(ctx).contains(key);
    }
    /**
     * Retrieves a boolean preference from sharedpreferences instance by the
     * key
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @return boolean
     */
    public static boolean getBooleanPreference( Context ctx,
                                                String key) {

        return getBooleanPreference(ctx, key, false);
    }

    /**
     * Retrieves a boolean preference from sharedpreferences instance by the
     * key
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @return boolean
     */
    public static boolean getBooleanPreference( Context ctx,
                                                String key, boolean padrao) {


        // On a type mismatch padrao is returned.
        boolean result = padrao;
        try {
            result = getSharedPreferences(ctx).getBoolean(key, padrao);
        } catch (Exception e) {
            result = padrao;
        }
        return result;
    }

    /**
     * Retrieves a float preference from sharedpreferences instance by the key
     *
     * @param ctx
     *            {@link Context}
     * @param key
     *            {@link String}
     * @return float
     */
    public static float getFloatPreference( Context ctx,
                                            String key) {

        // Unlike the other getters there is no catch. A key of another type throws
        // ClassCastException to the caller, and a missing key gives -1.
        return getSharedPreferences(ctx).getFloat(key, -1f);
    }

    /**
     * Snapshot of key names in no defined order; empty list when nothing is stored.
     */
    public static List<String> getAllKeys(Context ctx) {
        SharedPreferences sharedPreferences = getSharedPreferences(ctx);
        Map<String, ?> prefs = sharedPreferences.getAll();
        List<String> preferenceKeys = new ArrayList<>();

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            preferenceKeys.add(entry.getKey());
        }
        return preferenceKeys;
    }

    /**
     * Case-sensitive substring match. For example, "notification" matches the key "notification_".
     * An empty contains matches every key.
     */
    public static List<String> getKeysWhichContains(Context context, String contains) {
        List<String> preferencesKeys = getAllKeys(context);
        List<String> keysMatched = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(preferencesKeys)) {
            for (String key : preferencesKeys) {
                if (key.contains(contains)) {
                    keysMatched.add(key);
                }
            }
        }

        return keysMatched;
    }

    /**
     * Each key is committed separately, so N keys cost N synchronous writes. A null or empty list
     * does nothing.
     */
    public static void removePreferences(Context context, List<String> keys) {
        if (CollectionUtils.isNotEmpty(keys)) {
            for (String key : keys) {
                removePreference(context, key);
            }
        }
    }

    public static final String PLAY_ALBUM = "PlayAlbum";
    public static final String ON_CHAT_FOCUS = "onChatFocus";
    public static final String INTERVAL_FIXED = "intervalFixed";
    public static final String RANDOM_ORDER = "randomOrder";
    public static final String RANDOM_TIME_FROM = "randomTimeFrom";
    public static final String RANDOM_TIME_TO = "randomTimeTo";
    public static final String RANDOM_TIME_FROM_TYPE = "randomTimeFromType";
    public static final String RANDOM_TIME_TO_TYPE = "randomTimeToType";
    public static final String FIXED_TIME = "fixedTime";
    public static final String FIXED_TIME_TYPE = "fixedTimeType";

    /**
     * Holds every stored notification as one JSON object, mapping the id as a string to {extra
     * key: extra value as string}.
     */
    public static final String NOTIFICATION_ = "notification_";
    public static final String WALLPAPER_SHOWING = "WallpaperShowing";

    /**
     * Flattens the intent's extras to strings with String.valueOf, so types are lost and a null
     * extra is stored as "null". An id already present is left untouched, so the first intent
     * stored for an id wins. An intent without extras throws inside the try, is printed, and
     * nothing is saved.
     */
    @SuppressLint("UseSparseArrays")
    public static void addNotification(Context context, int notificationId, Intent intent) {
        try {

            //Transporta o intent para map para salvar no preferences
            Bundle bundle = intent.getExtras();
            HashMap<String, String> notificationMap = new HashMap<>();
            Set<String> keys = bundle.keySet();

            // Iterates over an array copy of the key set.
            for (String key : keys.toArray(new String[keys.size()])) {
                Object value = bundle.get(key);
                String valueString = String.valueOf(value);
                notificationMap.put(key, valueString);
            }

            HashMap<String, HashMap<String, String>> notificationIntent;
            Gson gson = new Gson();
            String jsonNotifications = getStringPreference(context, NOTIFICATION_);

            //Verifica se ja existem notificacoes salvas
            if (StringUtils.isNotEmpty(jsonNotifications)) {

                notificationIntent = gson.fromJson(jsonNotifications, new TypeToken<HashMap<String,
                        HashMap<String, String>>>() {
                }.getType());
            } else {
                notificationIntent = new HashMap<>();
            }

            // Gson returns null for the JSON text "null", so the map is recreated here.
            if (notificationIntent == null) {
                notificationIntent = new HashMap<>();
            }

            //Soh salva a notificacao no preferences se a mesma nao existe
            if (!notificationIntent.containsKey(String.valueOf(notificationId))) {

                //Adiciona o intent da notificacao no Map de notificacoes
                notificationIntent.put(String.valueOf(notificationId), notificationMap);

                //Converte o novo Map com as nova notificacoes para json
                String jsonObject = gson.toJson(notificationIntent);

                //Salva json no preferences
                setPreference(context, NOTIFICATION_, jsonObject);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the whole JSON map without the id. An unknown id writes the map back unchanged.
     * When nothing is stored, nothing is written.
     */
    public static void removeNotification(Context context, int notificationId) {
        try {
            HashMap<String, HashMap<String, String>> notificationIntent;
            String jsonNotifications = getStringPreference(context, NOTIFICATION_);
            if (StringUtils.isNotEmpty(jsonNotifications)) {
                Gson gson = new Gson();
                notificationIntent = gson.fromJson(jsonNotifications, new TypeToken<HashMap<String,
                        HashMap<String, String>>>() {
                }.getType());

                notificationIntent.remove(String.valueOf(notificationId));
                String jsonObj = new Gson().toJson(notificationIntent);
                setPreference(context, NOTIFICATION_, jsonObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed, never an empty map.
     */
    public static HashMap<String, HashMap<String, String>> getNotifications(Context context) {
        try {
            String jsonNotifications = getStringPreference(context, NOTIFICATION_);
            if (StringUtils.isNotEmpty(jsonNotifications)) {
                return new Gson().fromJson(jsonNotifications, new TypeToken<HashMap<String,
                        HashMap<String, String>>>() {
                }.getType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
