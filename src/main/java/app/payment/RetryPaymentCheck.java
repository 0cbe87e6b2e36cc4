package app.payment;

/**
 * Re-runs the payment verification of the activity, posted after a non-final status.
 */
public class RetryPaymentCheck implements Runnable {

    public final BasePaymentActivity activity;

    public RetryPaymentCheck(BasePaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.verifyPayment();
    }
}
