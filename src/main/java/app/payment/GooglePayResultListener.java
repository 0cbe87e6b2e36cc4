/*
 * Handles a Play services Task<Boolean>: true starts order creation on the activity, and false or
 * an error reports a failure without a toast.
 */
package app.payment;

import androidx.annotation.NonNull;

import com.gocashfree.cashfreesdk.GooglePayActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GooglePayResultListener implements OnCompleteListener<Boolean> {
    public final GooglePayActivity activity;

    public GooglePayResultListener(GooglePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        try {
            // getResult rethrows a RuntimeException that failed the task; a null result also
            // throws when unboxed, and both reach the catch.
            Boolean result = task.getResult(RuntimeException.class);
            if (result) {
                activity.createOrder(activity.paymentMode);
            } else {
                activity.handleFailure(
                        "Either you don't have gpay app or it has not been configure with your bank",
                        false);
            }
        } catch (RuntimeException e) {
            activity.handleFailure("Unknown Error Occurred.", false);
        }
    }
}
