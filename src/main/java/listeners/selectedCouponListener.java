package listeners;

import datamodels.CouponDataModel;

public interface selectedCouponListener {
    void selectedCouponPrice(CouponDataModel coupon, boolean selected, int index);
}
