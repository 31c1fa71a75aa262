/*
 * Stand-in for the billing data source (billing services are not rebuilt here). It is connected
 * and ready, and unpaid: no purchase completes. Only a test's own call to setPremiumForTest
 * records one.
 */
package com.evvano.whistlefindphone.bill;

import android.app.Activity;
import android.app.Application;

public class BillingDataSource {

    private static BillingDataSource instance;

    private boolean premium = false;

    public static synchronized BillingDataSource getInstance(Application application) {
        if (instance == null) {
            instance = new BillingDataSource();
        }
        return instance;
    }

    public boolean isBillingReady() {
        return true;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Buys premium. No store answers here, so the purchase does not complete.
     */
    public boolean buyPremium(Activity activity) {
        return false;
    }

    /**
     * For tests only.
     */
    public void setPremiumForTest(boolean premium) {
        this.premium = premium;
    }
}
