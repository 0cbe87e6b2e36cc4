/*
 * Static front over the shared CustomStorage singleton that puts every key under the "CASH_FREE"
 * root, so the key "token" lives at the path CASH_FREE.token. Ints and booleans are stored as
 * their string form and read back by parsing, and getString turns missing or blank values into "".
 * Values stay in memory until CustomStorage.serialize writes them to disk.
 */
package app.cashfree.storage;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class CashFreeHelper {
    public static void clearAll(Context context) {
        CustomStorage.getInstance().clear(context);
    }

    public static void showToast(Context context, String s){
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public static void clearKey(String key) {
        Log.i("Custom Storage clear", key);
        CustomStorage.getInstance().remove(String.format("%s.%s", "CASH_FREE", key));
    }

    public static void putInt(String key, int val) {
        CustomStorage.getInstance().put2(String.format("%s.%s", "CASH_FREE", key), String.valueOf(val));
    }

    public static void putString(String key, String val) {
        CustomStorage.getInstance().put2(String.format("%s.%s", "CASH_FREE", key), val);
    }

    public static void putBoolean(String key, boolean val) {
        CustomStorage.getInstance().put2(String.format("%s.%s", "CASH_FREE", key), String.valueOf(val));
    }

    public static boolean getBoolean(String key) {
        CustomStorage storage = CustomStorage.getInstance();
        try {
            Object value = storage.getValue(String.format("%s.%s", "CASH_FREE", key));
            // A missing value is null, which parses to false; a non-String value fails the cast,
            // and the catch below also returns false.
            return Boolean.parseBoolean((String) value);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getString(String key) {
        Object objString = CustomStorage.getInstance().getValue(String.format("%s.%s", "CASH_FREE", key));
        // Whitespace-only values come back as "", while other strings are returned untrimmed; a
        // stored JSON object fails the cast.
        return objString == null || objString.toString().trim().length() == 0 ? "" : ((String) objString);
    }
}
