package datamodels;

import java.io.Serializable;

public class CouponDataModel implements Serializable {
    public String coupon_id, coupon_brand, coupon_offer_title, coupon_image_location, coupon_description;
    public float coupon_price;
    public int coupon_selectedFlag;
}
