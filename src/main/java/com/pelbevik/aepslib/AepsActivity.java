package com.pelbevik.aepslib;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelbevik.aepslib.adaptors.SimpleFragmentPagerAdapter;
import com.pelbevik.aepslib.utils.Utils;

/** AEPS: cash withdrawal, balance enquiry and mini statement tabs for the caller's agent. */
public class AepsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_activity);
        Intent i = getIntent();
        Utils.PRIMARY_COLOR = i.getIntExtra("primary_color", Utils.PRIMARY_COLOR);
        Utils.ACCENT_COLOR = i.getIntExtra("accent_color", Utils.ACCENT_COLOR);
        getWindow().setStatusBarColor(getResources().getColor(i.getIntExtra("primary_dark_color", R.color.colorPrimaryDark)));
        ViewPager pager = findViewById(R.id.aeps_pager);
        pager.setAdapter(new SimpleFragmentPagerAdapter(this, getSupportFragmentManager(), i.getStringExtra("password"),
                i.getStringExtra("agent_id"), i.getStringExtra("developer_id"), i.getStringExtra("clientTransactionId"),
                i.getStringExtra("bankVendorType")));
        TabLayout tabs = findViewById(R.id.aeps_tabs);
        tabs.setupWithViewPager(pager);
        tabs.setBackgroundColor(getResources().getColor(Utils.PRIMARY_COLOR));
        tabs.setSelectedTabIndicatorColor(getResources().getColor(Utils.ACCENT_COLOR));
    }
}
