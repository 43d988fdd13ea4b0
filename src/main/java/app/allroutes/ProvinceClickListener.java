/*
 * Applies a choice from the province list dialog: the picked name becomes the fragment's country,
 * is shown on its tab, saved under PREF_PROVINCE_OF_SELECTED_ROUTE, and routes are reloaded for
 * the current tab and type filter.
 */
package app.allroutes;

import android.content.DialogInterface;

import app.ui.AppUtils;

public final class ProvinceClickListener implements DialogInterface.OnClickListener {
    public final AllRoutesFragment activity;

    public ProvinceClickListener(AllRoutesFragment fragment) {
        activity = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The 'which' argument contains the index position of the selected item
        String[] names = activity.provinceNames;
        // Dialog items must be listed in provinceNames order, since which indexes that array
        // directly.
        activity.country = names[which];
        activity.countryRoutesTab.setText(activity.country);
        // Store it to preferences
        AppUtils.putStringPref(activity.activity, "PREF_PROVINCE_OF_SELECTED_ROUTE", activity.country);

        activity.reloadRoutes(activity.selectedTab, activity.routeTypeFilter);
    }
}
