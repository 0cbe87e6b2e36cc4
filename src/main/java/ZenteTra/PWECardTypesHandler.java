/*
 * Keeps one card-types string in its own private preferences file; setCardTypsExpJson saves it and
 * getCardTypsExpJson returns it, through the editor opened once in the constructor.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

public class PWECardTypesHandler {
    public SharedPreferences prefC;

    public SharedPreferences.Editor editor;
    public Context _context;

    // shared pref mode
    public int PRIVATE_MODE = 0;

    // Shared preferences file name
    public static final String PREF_NAME = "pwe_card_type_pref";

    public static final String CARD_TYPES_ARRAY = "card_types_array";

    public PWECardTypesHandler(Context context) {
        this._context = context;
        prefC = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = prefC.edit();
    }

    public String getCardTypsExpJson() {
        // Unlike the bank-code and UPI handlers, a missing value comes back as an empty string
        // rather than null.
        return prefC.getString(CARD_TYPES_ARRAY, "");

    }

    public void setCardTypsExpJson(String cardJson) {
        editor.putString(CARD_TYPES_ARRAY, cardJson);
        editor.commit();
    }

}
