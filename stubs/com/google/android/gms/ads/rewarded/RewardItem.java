/*
 * Stand-in for the ads SDK's reward item (ad services are not rebuilt here): no member is called.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Unlike the Google Mobile Ads RewardItem, declares no getAmount or getType.
 */
public interface RewardItem {
}
