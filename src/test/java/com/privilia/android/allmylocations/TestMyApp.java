package com.privilia.android.allmylocations;

import app.ui.RouteDatabase;

/**
 * Robolectric runs this in place of MyApp in tests. Robolectric keeps static fields from one test
 * to the next, so the process-wide database helper is dropped first and each test gets the
 * fresh database of its own files folder, as a newly installed app does.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        RouteDatabase.DatabaseHelper.instance = null;
        RouteDatabase.openCount = 0;
        RouteDatabase.db = null;
        currentRoute = null;
        sharedRoute = null;
        super.onCreate();
    }
}
