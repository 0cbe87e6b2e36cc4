/*
 * Holds three transaction flags (timer stopped, session expired, app minimized) as booleans in one
 * private preferences file. Each setter writes its flag and commits at once, and each getter reads
 * it, so separate instances of this class share the same stored state. A flag that was never set
 * reads as false.
 */
package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

public class PWEtxnTimoutPreference {
    public SharedPreferences pref;

    public SharedPreferences.Editor editor;
    public Context _context;

    // shared pref mode
    public int PRIVATE_MODE = 0;

    // Shared preferences file name
    public static final String PREF_NAME = "pwe_txn_timeout_pref";

    // All Shared Preferences Keys
    public static final String IS_TXN_TIMER_STOPPED = "pwe_is_txn_timer_stopped";


    public static final String IS_TXN_SESSION_EXPIRE = "pwe_is_txn_session_expire";


    public static final String IS_MINIMIZE = "pwe_is_app_minimize";

    /**
     * The editor is created once here and reused by all three setters, and each commit also saves
     * any other pending edits made on it.
     */
    public PWEtxnTimoutPreference(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public boolean IsMinimize() {
        return pref.getBoolean(IS_MINIMIZE, false);
    }

    public boolean IsTxnSessionExpire() {
        return pref.getBoolean(IS_TXN_SESSION_EXPIRE, false);
    }

    public boolean IsTxnTimerStopped() {
        return pref.getBoolean(IS_TXN_TIMER_STOPPED, false);
    }


    public void setIsMinimize(boolean isMinimize) {
        editor.putBoolean(IS_MINIMIZE, isMinimize);
        editor.commit();
    }

    public void setIsTxnSessionExpire(boolean isTxnSessionExpired) {
        editor.putBoolean(IS_TXN_SESSION_EXPIRE, isTxnSessionExpired);
        editor.commit();
    }

    public void setIsTxnTimerStopped(boolean isTxnTimerStopped) {
        editor.putBoolean(IS_TXN_TIMER_STOPPED, isTxnTimerStopped);
        editor.commit();
    }

}
