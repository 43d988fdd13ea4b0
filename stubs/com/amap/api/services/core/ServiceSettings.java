// Stand-in for the AMap SDK (ServiceSettings): keeps the search services' privacy-consent flags the app reports.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    static volatile boolean privacyContained;
    static volatile boolean privacyShown;
    static volatile boolean privacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContained = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
