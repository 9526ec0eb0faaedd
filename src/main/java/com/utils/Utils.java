package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldarix.entity.PlayNode;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The app's helpers: preferences, JSON files, device and network facts. */
public class Utils {
    private static final String PREFS = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when unset. */
    public static String ReadString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean ReadBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Writes the object as JSON to the file at path. */
    public static void saveJsonObject(Object object, String path) {
        new File(path).getParentFile().mkdirs();
        try (Writer writer = new FileWriter(path)) {
            new Gson().toJson(object, writer);
        } catch (Exception e) {
            L.e("saveJsonObject " + path + ": " + e);
        }
    }

    /** Reads the JSON file at path, or null when it is missing or unreadable. */
    public static <T> T readJsonObject(String path, Class<T> type) {
        try (Reader reader = new FileReader(path)) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isZh(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** -1 no network, 1 mobile, 2 Wi-Fi (or another connected kind). */
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Creates the folder and its parents where missing. */
    public static void pathCompletion(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /** The time of a "yyyy-MM-dd HH:mm:ss" text, or now when it doesn't parse. */
    public static Calendar parseToCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
        } catch (ParseException e) {
            L.e("parseToCalendar " + time + ": " + e);
        }
        return calendar;
    }

    /** Stores the map as JSON under key. */
    public static void putHashMapData(Context context, String key, HashMap<String, Double> map) {
        saveString(context, key, new Gson().toJson(map));
    }

    /** The map stored under key, empty when none is. */
    public static HashMap<String, Double> getHashMapData(Context context, String key) {
        HashMap<String, Double> map = new Gson().fromJson(ReadString(context, key),
                new TypeToken<HashMap<String, Double>>() { }.getType());
        return map != null ? map : new HashMap<String, Double>();
    }

    /** The list of play nodes stored under key, or null when none is stored. */
    public static List<PlayNode> ReadPlaynodeList(Context context, String key) {
        String json = ReadString(context, key);
        if (json.equals("")) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<PlayNode>>() {
        }.getType());
    }

    public static void savePlayNodeList(Context context, String key, List<PlayNode> list) {
        saveString(context, key, new Gson().toJson(list));
    }

    /**
     * The channel count a device serial carries: the two hex digits before the last character of
     * an 18-character serial; any other serial names a single channel.
     */
    public static int getResult(String serial) {
        if (serial.length() == 18) {
            try {
                return Integer.parseInt(serial.substring(15, 17), 16);
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        return 1;
    }

    /** A length in seconds as mm:ss, or h:mm:ss from an hour on. */
    public static String timeConvertion(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
