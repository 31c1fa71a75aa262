/*
 * Stand-in for an ads SDK internal helper that WListener calls before it creates its notification
 * channel (ad services are not rebuilt here). Without the SDK it has nothing to do.
 */
package com.google.android.gms.ads.internal.util;

public final class g_2 {

    public static void a() {
    }
}
