/*
 * Saves the screen height and width as integers in a private preferences file so later readers can
 * get them back; each value has its own setter, which commits immediately, and its own getter.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

public class screenDimensionHandler {
    public SharedPreferences pref;

    public SharedPreferences.Editor editor;
    public Context _context;

    // shared pref mode
    public int PRIVATE_MODE = 0;

    // Shared preferences file name
    public static final String PREF_NAME = "pwe_app_dimension_pref";

    // All Shared Preferences Keys
    public static final String SC_HEIGHT = "pwe_screen_height";


    public static final String SC_WIDTH = "pwe_screen_width";

    public screenDimensionHandler(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public int getScHeight() {
        // Returns 0 until setScHeight has been called, so callers cannot tell an unset height from
        // a stored zero.
        return pref.getInt(SC_HEIGHT, 0);
    }

    public int getScWidth() {
        return pref.getInt(SC_WIDTH, 0);
    }


    public void setScHeight(int height) {
        editor.putInt(SC_HEIGHT, height);
        editor.commit();
    }

    public void setScWidth(int width) {
        editor.putInt(SC_WIDTH, width);
        editor.commit();
    }

}
