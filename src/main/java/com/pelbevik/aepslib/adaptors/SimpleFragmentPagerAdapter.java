/*
 * Supplies three tab pages in fixed order: cash withdrawal, balance enquiry and mini statement,
 * each with a title from string resources. The constructor packs its five string arguments into
 * one Bundle. getItem creates a new fragment for the requested position and attaches that same
 * Bundle to it, so every page receives identical arguments.
 */
package com.pelbevik.aepslib.adaptors;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelbevik.aepslib.R;
import com.pelbevik.aepslib.fragments.BalanceEnquiry;
import com.pelbevik.aepslib.fragments.CashWithdrawal;
import com.pelbevik.aepslib.fragments.MiniStatementFragment;

/**
 * {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    public Bundle bundle;

    public Context mContext;

    public SimpleFragmentPagerAdapter(Context context, FragmentManager fm, String password,
                                      String merchantCode, String partnerCode,
                                      String txnId, String bankVendorType) {
        super(fm);
        mContext = context;

        // merchantCode is stored under agent_id and partnerCode under developer_id. Readers of the
        // Bundle must use these keys, not the parameter names.
        bundle = new Bundle();
        bundle.putString("password", password);
        bundle.putString("agent_id", merchantCode);
        bundle.putString("developer_id", partnerCode);
        bundle.putString("clientTransactionId", txnId);
        bundle.putString("bankVendorType", bankVendorType);
    }

    @Override
    public int getCount() {
        // Only positions 0 to 2 exist. If this count changes, getItem and getPageTitle must cover
        // the same range.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        if (position == 0) {
            fragment = new CashWithdrawal();

        } else if (position == 1) {
            fragment = new BalanceEnquiry();
        } else if (position == 2) {
            fragment = new MiniStatementFragment();
        } else
            fragment = new CashWithdrawal();

        // One Bundle instance is handed to every fragment this adapter creates, rather than a copy
        // per page.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return mContext.getString(R.string.cash_withdraw);
            case 1:
                return mContext.getString(R.string.balance_enquiry);
            case 2:
                return mContext.getString(R.string.mini_statement);
            default:
                // Titles exist only for the three positions counted by getCount.
                return null;

        }
    }
}
