package app.payment.core.storage;

import android.content.Context;

import app.cashfree.storage.CashFreeHelper;

/**
 * CashFreeHelper's store under the payment core's names.
 */
public class PreferenceHelper extends CashFreeHelper {

    public static void clear(Context context) {
        clearAll(context);
    }
}
