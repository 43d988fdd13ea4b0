package app.allroutes;

import android.content.DialogInterface;

import app.ui.AppUtils;

/**
 * Stores the chosen route type as a code, saves it and reloads the list.
 */
public final class RouteTypeListener implements DialogInterface.OnClickListener {
    public final AllRoutesFragment activity;

    public RouteTypeListener(AllRoutesFragment fragment) {
        activity = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The 'which' argument contains the index position of the selected item
        activity.routeTypeFilter = which + 2001;
        activity.typeRoutesTab.setText(activity.routeTypeNames[which]);

        // Store it to preferences
        AppUtils.putIntPref(activity.activity, "PREF_TYPE_OF_SELECTED_ROUTE", activity.routeTypeFilter);

        activity.reloadRoutes(activity.selectedTab, activity.routeTypeFilter);
    }
}
