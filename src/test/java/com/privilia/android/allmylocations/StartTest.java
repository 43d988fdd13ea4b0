/*
 * Tests the app's start under Robolectric. The application opens its database with five tables and
 * a 32-character user id, and the consent screen stores the agreement and opens the main map
 * screen. The privacy and agreement links open a two-tab page at the matching tab, a schema-16
 * database upgrades, and the usage deadline is taken from the install time unless a later payment
 * is saved.
 */
package com.privilia.android.allmylocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One day in milliseconds, used for the deadline arithmetic.
     */
    private static final long DAY = 1000L * 60 * 60 * 24;

    @Test
    public void startOpensDatabaseAndConsentLeadsToMain() {
        // The application was created before the test ran, so its database is already open.
        assertTrue(MyApp.isDbOpen());
        Cursor cursor = RouteDatabase.db.rawQuery(
                "select count(*) from sqlite_master where type='table' and name in ('tLocation','tMarker','tRoute','tPay','tSharedRoute')", null);
        cursor.moveToFirst();
        // 5 means every one of the named tables exists.
        assertEquals(5, cursor.getInt(0));
        cursor.close();
        assertEquals(32, MyApp.userId.length());

        Application app = RuntimeEnvironment.getApplication();
        // Granted before the screen is built, so the consent flow needs no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The privacy panel shows because the agreement has not been stored yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPrivacy).getVisibility());
        activity.findViewById(R.id.btnAgree).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_AGREE_PRIVACY", false));
        assertEquals(View.GONE, activity.findViewById(R.id.llPrivacy).getVisibility());
        // After agreeing, OK leads on to the main screen.
        activity.findViewById(R.id.btnOk).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen has set up its map object.
        assertTrue(main.aMap != null);
    }

    @Test
    public void privacyLinkOpensTheAppsPrivacyAndAgreementPages() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.tvPrivacy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyAndAgreementActivity.class.getName(), page.getComponent().getClassName());
        PrivacyAndAgreementActivity pages = Robolectric.buildActivity(PrivacyAndAgreementActivity.class, page).setup().get();
        // Two tabs: privacy and agreement.
        assertEquals(2, ((TabLayout) pages.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void agreementLinkOpensTheAgreementTab() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.tvAgreement).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        PrivacyAndAgreementActivity pages = Robolectric.buildActivity(PrivacyAndAgreementActivity.class, page).setup().get();
        // The agreement link opens the page at the second tab, index 1.
        assertEquals(1, ((TabLayout) pages.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    /** An install at schema 16 upgrades to the current schema; its new tRoute has maxAccuracy once. */
    @Test
    public void schema16UpgradesToTheCurrentOne() {
        // Creates an empty in-memory database standing for the old install.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        // Upgrading from 16 to 23 on an empty database means the upgrade itself has to create
        // tRoute.
        RouteDatabase.dbHelper.onUpgrade(old, 16, 23);
        Cursor cursor = old.rawQuery("select maxAccuracy from tRoute", null);
        // One column shows maxAccuracy exists and is selected just once.
        assertEquals(1, cursor.getColumnCount());
        cursor.close();
        old.close();
    }

    @Test
    public void deadlineIsFirstInstallPlus300DaysUnlessPaid() {
        Application app = RuntimeEnvironment.getApplication();
        long install = MyApp.db.getFirstInstallTime();
        // On a fresh install with no payment, the deadline is the install time plus 300 days.
        assertEquals(install + 300 * DAY, PreferenceManager.getDefaultSharedPreferences(app).getLong("PREF_DEADLINE", 0));

        // A payment that ends 1000 days after install, later than the default deadline.
        long paid = install + 1000 * DAY;
        MyApp.db.savePay(install, paid, "test");
        // Recomputes the deadline, which now equals the payment's end time.
        MyApp.initInstallTime();
        assertEquals(paid, PreferenceManager.getDefaultSharedPreferences(app).getLong("PREF_DEADLINE", 0));
    }
}
