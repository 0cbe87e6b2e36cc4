/*
 * Keeps one string of bank codes in a private preferences file so it persists across instances;
 * setBankCodeString writes it and getBankCodeString reads it back.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

public class PWEBankCodeHandler {
    public SharedPreferences pref;

    public SharedPreferences.Editor editor;
    public Context _context;

    // shared pref mode
    public int PRIVATE_MODE = 0;

    // Shared preferences file name
    public static final String PREF_NAME = "pwe_bank_code_pref";

    public static final String BANK_CODES = "pwe_bank_codes";


    public PWEBankCodeHandler(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getBankCodeString() {
        // Returns null, not an empty string, when nothing has been stored yet.
        return pref.getString(BANK_CODES, null);

    }

    public void setBankCodeString(String banks) {
        editor.putString(BANK_CODES, banks);
        editor.commit();
    }

}
