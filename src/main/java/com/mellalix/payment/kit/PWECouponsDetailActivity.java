package com.mellalix.payment.kit;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import datamodels.CouponDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

/** One coupon ("selectedCoupon"): image, brand, offer, price and terms. */
public class PWECouponsDetailActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwe_coupons_detail);
        CouponDataModel coupon = (CouponDataModel) getIntent().getSerializableExtra("selectedCoupon");
        ((TextView) findViewById(R.id.text_coupon_detail_brand)).setText(coupon.coupon_brand);
        ((TextView) findViewById(R.id.text_coupon_detail_title)).setText(coupon.coupon_offer_title);
        ((TextView) findViewById(R.id.text_coupon_detail_price)).setText(getString(R.string.rupees) + " " + coupon.coupon_price);
        ((TextView) findViewById(R.id.text_coupon_detail_description)).setText(coupon.coupon_description);
        new PWEGeneralHelper(this).setImageToImageView(coupon.coupon_image_location, (ImageView) findViewById(R.id.img_coupon_detail), PWEStaticDataModel.PWEDefaultPlaceholder);
    }
}
