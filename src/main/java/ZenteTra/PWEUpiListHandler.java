/*
 * Persists one UPI list string in a private preferences file; the setter writes it and the getter
 * reads it back, sharing the one editor made at construction.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

public class PWEUpiListHandler {
    public SharedPreferences pref;

    public SharedPreferences.Editor editor;
    public Context context;

    // shared pref mode
    public int PRIVATE_MODE = 0;

    // Shared preferences file name
    public static final String PREF_NAME = "pwe_upi_list_pref";

    public static final String UPI_LIST = "pwe_upi_list";


    public PWEUpiListHandler(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getUpiListString() {
        return pref.getString(UPI_LIST, null);

    }

    public void setUpiListString(String upi) {
        editor.putString(UPI_LIST, upi);
        // commit() writes synchronously, so the value is saved before this returns; its boolean
        // result is ignored.
        editor.commit();
    }

}
