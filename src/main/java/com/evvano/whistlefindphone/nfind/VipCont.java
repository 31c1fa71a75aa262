/*
 * Fills BaseCont's hooks for the premium screen; all its behaviour is the buy button's listener,
 * attached in bindListeners once binding exists.
 */
package com.evvano.whistlefindphone.nfind;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.evvano.whistlefindphone.bill.BillingDataSource;
import com.findphone.findmyphone.whistlefindphone.R;

import databinding.ActivityVipBinding;

/**
 * The premium offer. Buying goes to billing, and the screen tells whether the purchase completed.
 */
public class VipCont extends BaseCont<ActivityVipBinding> {

    @Override
    public Toolbar getToolbar() {
        return binding.toolbarLayout.toolbar;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.menu_pro);
    }

    @Override
    public void onInitState() {
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
    }

    @Override
    public void bindListeners() {
        // buyPremium's boolean picks the status text, true giving vip_done and false vip_unpaid,
        // and every click sets it again.
        binding.vipBuy.setOnClickListener(v -> binding.vipStatus.setText(
                BillingDataSource.getInstance(getApplication()).buyPremium(this) ? R.string.vip_done : R.string.vip_unpaid));
    }
}
