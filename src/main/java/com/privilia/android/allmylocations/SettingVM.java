/*
 * Drives the map screen's slide-out settings panel. The constructor looks up views owned by
 * MainActivity, starts the panel hidden, wires every control, then fills the summary rows from
 * stored preferences. The panel's open state lives in isSettingVisible. The ivSetting button
 * toggles it, and a tap on viewNull closes it; viewNull covers the rest of the screen only while
 * the panel is open. Map changes go through setMapType and setMapModeTraffic, which do nothing
 * until the activity reports its map loaded, but the preferences are written either way.
 * setLocationPeriod lets the rest of the package store a new recording period, and it reschedules
 * PeriodicLocationService.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.amap.api.maps.AMap;
import com.privilia.android.allmylocations.common.PeriodicLocationService;

// SettingVM = View & Model
public class SettingVM {
    private final MainActivity activity;
    /**
     * Screen density, used only to convert the panel width when computing the hide offset.
     */
    private final float mDensity;
    private final AMap aMap;
    private final ImageView ivSetting;
    private final ImageView ivCompass;
    private final ScrollView svSetting;
    private final View viewNull;
    /**
     * Panel width captured on each settings-button click and used as the slide-in start offset.
     */
    private int settingWidth;
    /**
     * True while the panel is shown. It must stay in step with the svSetting and viewNull
     * visibility, which the two animate methods update together with it.
     */
    private boolean isSettingVisible;
    /**
     * Last state of the traffic checkbox, kept so setMapModeTraffic can apply it.
     */
    private boolean isTrafficChecked;

    SettingVM(MainActivity activity) {
        this.activity = activity;
        mDensity = activity.getResources().getDisplayMetrics().density;
        aMap = activity.getMap();

        ivSetting = activity.findViewById(R.id.ivSetting);
        ivCompass = activity.findViewById(R.id.ivCompass);
        svSetting = activity.findViewById(R.id.svSetting);
        viewNull = activity.findViewById(R.id.viewNull);
        // Starts closed and the flag starts false, so the first settings click takes the open
        // branch.
        svSetting.setVisibility(View.GONE);
        isSettingVisible = false;
        activity.findViewById(R.id.ivSetting).setOnClickListener(v -> {
            // Re-read on every click so the slide-in offset follows the latest measured width.
            settingWidth = svSetting.getMeasuredWidth();
            // With the panel open, this shows the compass and slides the panel out; with it
            // closed, it hides the compass and slides the panel in.
            if (isSettingVisible) {
                setCompassVisibility(View.VISIBLE);
                animateSettingLeftInvisible();
            } else {
                setCompassVisibility(View.GONE);
                animateSettingVisible();
            }
        });

        // Tapping the overlay only closes the panel; it never opens it.
        viewNull.setOnClickListener(v -> {
            if (isSettingVisible) {
                ivCompass.setVisibility(View.VISIBLE);
                animateSettingLeftInvisible();
            }
        });

        final RadioGroup rgMapType = activity.findViewById(R.id.rgMapType);
        // Each branch applies the type and persists it under PREF_MAP_TYPE. The preference is
        // saved even when the map has not loaded and setMapType returns early. An unknown id
        // changes nothing.
        rgMapType.setOnCheckedChangeListener((atriGroup, checkedId) -> {
            if (checkedId == R.id.rbMapTypeNormal) {
                setMapType(AMap.MAP_TYPE_NORMAL);
                AppUtils.setPref(activity, "PREF_MAP_TYPE", AMap.MAP_TYPE_NORMAL);
            } else if (checkedId == R.id.rbMapTypeSatellite) {
                setMapType(AMap.MAP_TYPE_SATELLITE);
                AppUtils.setPref(activity, "PREF_MAP_TYPE", AMap.MAP_TYPE_SATELLITE);
            } else if (checkedId == R.id.rbMapTypeNight) {
                setMapType(AMap.MAP_TYPE_NIGHT);
                AppUtils.setPref(activity, "PREF_MAP_TYPE", AMap.MAP_TYPE_NIGHT);
            }
        });

        final CheckBox cbxMapModeTraffic = activity.findViewById(R.id.cbxMapModeTraffic);
        cbxMapModeTraffic.setOnCheckedChangeListener((buttonView, isALSChecked) -> {
            // Stored before applying so setMapModeTraffic reads the new state; if the map has not
            // loaded, the state is only remembered.
            isTrafficChecked = isALSChecked;
            setMapModeTraffic();
        });

        CheckBox cbxMapModeNight = activity.findViewById(R.id.cbxMapModeNight);
        cbxMapModeNight.setOnCheckedChangeListener((buttonView, isNightChecked) -> {
            // night mode checkbox has no effect
        });

        final CheckBox cbxShowLatLng = activity.findViewById(R.id.cbxShowLatLng);
        // The checked state is restored before the listener is attached, so loading it does not
        // write the preference back.
        cbxShowLatLng.setChecked(AppUtils.getBooleanPref(activity, "PREF_SHOW_LATITUDE_LONGITUDE", false));
        cbxShowLatLng.setOnCheckedChangeListener((buttonView, isChecked) ->
                AppUtils.setPref(activity, "PREF_SHOW_LATITUDE_LONGITUDE", isChecked));

        activity.findViewById(R.id.llLocationPeriod).setOnClickListener(v -> {
            // The period picker opens, with request code 124, only while
            // PREF_LOCATION_PERIOD_PENDING holds its empty default; any other stored value shows
            // the message_resume_recording snackbar instead.
            if (AppUtils.getStringPref(activity, "PREF_LOCATION_PERIOD_PENDING", "").equals("")) {
                Intent intent = new Intent(activity, LocationPeriodActivity.class);
                activity.startActivityForResult(intent, 124);
            } else {
                activity.showMessageWithSnackBar(activity.getString(R.string.message_resume_recording));
            }
        });
        // Summary rows are filled from preferences here. Afterwards, setLocationPeriod and
        // SpeedFrequencyDialogFragment rewrite their rows directly.
        showLocationPeriod();

        activity.findViewById(R.id.llLocationFrequency).setOnClickListener(v -> showLocationFrequencySettingDialog());
        showLocationFrequency();
        activity.findViewById(R.id.llSpeedFrequency).setOnClickListener(v -> showSpeedFrequencySettingDialog());
        showSpeedFrequency();

        activity.findViewById(R.id.llMaxAccuracy).setOnClickListener(v -> showMaxAccuracySettingDialog());
        showMaxAccuracy();
    }

    /**
     * Applies a map type and re-themes the surrounding controls. It returns early before the map
     * loads or when the type is already current, so the themes change only on a real switch. Only
     * the night type selects night backgrounds: switching from night to satellite restores every
     * day background.
     */
    private void setMapType(int mapType) {
        if (!activity.getMapLoaded()) return;

        final int nowMapType = aMap.getMapType();
        if (nowMapType != mapType) {
            if (mapType == AMap.MAP_TYPE_NORMAL ||
                    mapType == AMap.MAP_TYPE_SATELLITE ||
                    mapType == AMap.MAP_TYPE_NIGHT) {
                // Other values skip the map call but still reach the re-theming below.
                aMap.setMapType(mapType);
            }

            final boolean isInNight = mapType == AMap.MAP_TYPE_NIGHT;

            svSetting.setBackgroundResource(isInNight ? R.color.setting_background_color_in_night :
                    R.color.setting_background_color);
            ivSetting.setBackgroundResource(isInNight ? R.drawable.action_circle_background_night :
                    R.drawable.action_background_selector);
            activity.findViewById(R.id.btnShowToday).setBackgroundResource(
                    isInNight ? R.drawable.button_left_joint_night : R.drawable.button_left_joint);
            activity.findViewById(R.id.btnShowMore).setBackgroundResource(
                    isInNight ? R.drawable.button_right_joint_night : R.drawable.button_right_joint);

            // The night case passes a color resource id; the day case passes the theme attribute
            // android.R.attr.windowBackground.
            int bottomNavigationBackground = isInNight ? R.color.setting_background_color_in_night: android.R.attr.windowBackground;
            activity.setBackgroundOfBottomNavigationView(bottomNavigationBackground);
        }
    }

    private void setMapModeTraffic() {
        if (activity.getMapLoaded()) {
            aMap.setTrafficEnabled(isTrafficChecked);
        }
    }

    /**
     * Accepts only VISIBLE or GONE; any other value, such as INVISIBLE, is ignored. Any running
     * animation is cleared first so the new visibility shows at once.
     */
    private void setCompassVisibility(final int visibility) {
        if (visibility == View.VISIBLE || visibility == View.GONE) {
            ivCompass.clearAnimation();
            ivCompass.setVisibility(visibility);
        }
    }

    // 显示 Location Period
    private void showLocationPeriod() {
        // The defaults 08:00 and 20:00 are shown when no period is stored; setLocationPeriod
        // writes the row with the same string format.
        String beginTime = AppUtils.getStringPref(activity, "PREF_LOCATION_BEGIN_TIME", "08:00");
        String endTime = AppUtils.getStringPref(activity, "PREF_LOCATION_END_TIME", "20:00");
        TextView tvLocationPeriod = activity.findViewById(R.id.tvLocationPeriod);
        tvLocationPeriod.setText(activity.getString(R.string.message_location_period, beginTime, endTime));
    }

    // 显示 Location Frequency
    private void showLocationFrequency() {
        int locationFrequencyId;

        // Maps the stored interval to its label. Any value outside 1, 10, 60, 300 and 1800 falls
        // back to the 60 label, the same as the unset default, so a stored 120 reads as
        // location_frequency_60.
        int locationFrequency = AppUtils.getIntPref(activity, "PREF_LOCATION_INTERVAL", 60);
        switch (locationFrequency) {
            case 1:
                locationFrequencyId = R.string.location_frequency_1;
                break;
            case 10:
                locationFrequencyId = R.string.location_frequency_10;
                break;
            case 60:
                locationFrequencyId = R.string.location_frequency_60;
                break;
            case 300:
                locationFrequencyId = R.string.location_frequency_300;
                break;
            case 1800:
                locationFrequencyId = R.string.location_frequency_1800;
                break;
            default:
                locationFrequencyId = R.string.location_frequency_60;
                break;
        }
        TextView tvLocationFrequency = activity.findViewById(R.id.tvLocationFrequency);
        tvLocationFrequency.setText(activity.getString(locationFrequencyId));
    }

    // 显示 SpeedFrequency
    private void showSpeedFrequency() {
        int speedFrequencyId;

        // Same lookup for PREF_ARROW_FREQUENCY_VALUE, which SpeedFrequencyDialogFragment writes;
        // unknown values show the 900 label.
        int speedFrequency = AppUtils.getIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 900);
        switch (speedFrequency) {
            case 0:
                speedFrequencyId = R.string.arrow_frequency_0;
                break;
            case 60:
                speedFrequencyId = R.string.arrow_frequency_60;
                break;
            case 300:
                speedFrequencyId = R.string.arrow_frequency_300;
                break;
            case 900:
                speedFrequencyId = R.string.arrow_frequency_900;
                break;
            case 3600:
                speedFrequencyId = R.string.arrow_frequency_3600;
                break;
            default:
                speedFrequencyId = R.string.arrow_frequency_900;
                break;
        }
        TextView tvSpeedFrequency = activity.findViewById(R.id.tvSpeedFrequency);
        tvSpeedFrequency.setText(activity.getString(speedFrequencyId));
    }

    // 显示 MaxAccuracy
    private void showMaxAccuracy() {
        int maxAccuracyId;

        // Unknown stored accuracies show the 500 label, matching the default.
        int maxAccuracy = AppUtils.getIntPref(activity, "PREF_MAX_ACCURACY_VALUE", 500);
        switch (maxAccuracy) {
            case 30:
                maxAccuracyId = R.string.max_accuracy_30;
                break;
            case 100:
                maxAccuracyId = R.string.max_accuracy_100;
                break;
            case 300:
                maxAccuracyId = R.string.max_accuracy_300;
                break;
            case 500:
                maxAccuracyId = R.string.max_accuracy_500;
                break;
            case 750:
                maxAccuracyId = R.string.max_accuracy_750;
                break;
            default:
                maxAccuracyId = R.string.max_accuracy_500;
                break;
        }
        TextView tvMaxAccuracy = activity.findViewById(R.id.tvMaxAccuracy);
        tvMaxAccuracy.setText(activity.getString(maxAccuracyId));
    }

    /**
     * Saves the new bounds and refreshes the row directly instead of going through
     * showLocationPeriod, then reschedules the service.
     */
    void setLocationPeriod(String beginTime, String endTime) {
        AppUtils.setPref(activity, "PREF_LOCATION_BEGIN_TIME", beginTime);
        AppUtils.setPref(activity, "PREF_LOCATION_END_TIME", endTime);
        TextView tvLocationPeriod = activity.findViewById(R.id.tvLocationPeriod);
        tvLocationPeriod.setText(activity.getString(R.string.message_location_period, beginTime, endTime));
        // for the change of location period
        PeriodicLocationService.set(activity);
    }

    @Deprecated
    private void initSpinners() {
    }

    /**
     * Each of these show methods builds a fresh dialog and shows it under a fixed tag through the
     * activity's support fragment manager.
     */
    private void showLocationFrequencySettingDialog() {
        DialogFragment dialogFragment;
        dialogFragment = LocationFrequencyDialogFragment.newInstance();
        dialogFragment.show(activity.getSupportFragmentManager(), "locationFrequencySettingDialog");
    }

    private void showSpeedFrequencySettingDialog() {
        DialogFragment dialogFragment;
        dialogFragment = SpeedFrequencyDialogFragment.newInstance();
        dialogFragment.show(activity.getSupportFragmentManager(), "speedFrequencySettingDialog");
    }

    private void showMaxAccuracySettingDialog() {
        DialogFragment dialogFragment;
        dialogFragment = MaxAccuracyDialogFragment.newInstance();
        dialogFragment.show(activity.getSupportFragmentManager(), "maxAccuracySettingDialog");
    }

    /**
     * Slides the panel in from the left. The fresh layout params keep the width and height but use
     * START gravity and no margins, which drops the negative left margin set by
     * animateSettingLeftInvisible. With a settingWidth of 600, the panel moves from -600 to 0 over
     * 300 ms.
     */
    private void animateSettingVisible() {
        FrameLayout.LayoutParams lpSetting = (FrameLayout.LayoutParams) svSetting.getLayoutParams();
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(lpSetting.width, lpSetting.height, Gravity.START);
        svSetting.setLayoutParams(lp1);
        svSetting.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(-settingWidth, 0f, 0f, 0f);
        animation.setDuration(300);
        svSetting.setAnimation(animation);
        isSettingVisible = true;
        // The overlay becomes clickable while the panel is open, so a tap outside the panel closes
        // it.
        viewNull.setVisibility(View.VISIBLE);
        animation.startNow();
    }

    private void animateSettingLeftInvisible() {
        // The offset is 1.1 times the measured width, passed through AppUtils.dpToPx. For example, a
        // width of 300 gives 330 as the input.
        final int left = (int) AppUtils.dpToPx(mDensity, (int) (svSetting.getMeasuredWidth() * 1.1));
        final FrameLayout.LayoutParams lpSetting = (FrameLayout.LayoutParams) svSetting.getLayoutParams();
        // The animation runs relative to the new margin, so starting at the old margin plus left
        // keeps the panel where it was on screen. With an old margin of 0 and a left of 330, the
        // margin becomes -330 and the panel moves from +330 to 0, that is from its open spot to
        // 330 px past the left edge, over 400 ms.
        final int startX = lpSetting.leftMargin + left;
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(lpSetting.width, lpSetting.height);
        lp1.setMargins(0 - left, lpSetting.topMargin, 0, 0);
        svSetting.setLayoutParams(lp1);
        // The panel stays VISIBLE; the negative margin, not its visibility, keeps it off screen so
        // the slide-out can be drawn.
        svSetting.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(startX, 0f, 0f, 0f);
        animation.setDuration(400);
        svSetting.setAnimation(animation);
        animation.startNow();

        isSettingVisible = false;
        ivSetting.setVisibility(View.VISIBLE);
        viewNull.setVisibility(View.GONE);
    }
}
