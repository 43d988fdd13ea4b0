// Stand-in for the AMap SDK (MapsInitializer): keeps the privacy-consent flags the app reports.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    static volatile boolean privacyContained;
    static volatile boolean privacyShown;
    static volatile boolean privacyAgreed;

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
