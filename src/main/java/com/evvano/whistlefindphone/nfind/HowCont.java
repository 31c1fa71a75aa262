/*
 * Instructions screen with no state, setup or listeners; it only supplies BaseCont with its
 * layout, toolbar and title.
 */
package com.evvano.whistlefindphone.nfind;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.findphone.findmyphone.whistlefindphone.R;

import databinding.ActivityHowBinding;

/**
 * Shows how to use the app.
 */
public class HowCont extends BaseCont<ActivityHowBinding> {

    @Override
    public Toolbar getToolbar() {
        // binding is assigned by BaseCont before it calls getToolbar.
        return binding.toolbarLayout.toolbar;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_how;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.how_to_use);
    }

    @Override
    public void onInitState() {
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
    }

    @Override
    public void bindListeners() {
    }
}
