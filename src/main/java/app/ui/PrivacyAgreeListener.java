/*
 * Agree handler for the privacy screen: it marks the privacy notice as shown and agreed in both
 * the map SDK and the search services SDK. It then saves PREF_AGREE_PRIVACY as true and swaps the
 * privacy section for the permission and action sections.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.privilia.android.allmylocations.PermissionActivity;
import com.privilia.android.allmylocations.R;

public final class PrivacyAgreeListener implements View.OnClickListener {

    public final PermissionActivity activity;

    public PrivacyAgreeListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppCompatActivity host = activity;

        // The two true flags tell the map SDK that the notice contains the privacy policy and has
        // been shown.
        MapsInitializer.updatePrivacyShow(host, true, true);
        //隐私权政策是否同意
        MapsInitializer.updatePrivacyAgree(host, true);

        ServiceSettings.updatePrivacyShow(host, true, true);
        ServiceSettings.updatePrivacyAgree(host, true);

        SharedPreferences p = androidx.preference.PreferenceManager.getDefaultSharedPreferences(host);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("PREF_AGREE_PRIVACY", true);
        // apply writes in the background, so the layout swap below does not wait for the disk.
        e.apply();
        host.findViewById(R.id.llPrivacy).setVisibility(View.GONE);
        host.findViewById(R.id.llPermission).setVisibility(View.VISIBLE);
        host.findViewById(R.id.llAction).setVisibility(View.VISIBLE);
    }
}
