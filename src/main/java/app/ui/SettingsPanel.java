/*
 * Builds the map settings side panel: the constructor finds its views, attaches a listener to each
 * option and fills the labels from stored preferences. setLocationPeriod stores a new period,
 * updates its label and sets the periodic location service again. updateLocationFrequency
 * refreshes the frequency label after a change. showSettings runs the panel's slide animation, and
 * setMapType switches the map between normal and satellite.
 */
package app.ui;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.common.PeriodicLocationService;

public class SettingsPanel {
    public boolean toggled;
    public final MainActivity activity;
    public final ScrollView settingsView;
    public final View overlayView;
    public final ImageView compassView;
    public final ImageView settingsButton;
    public final float density;
    public final AMap map; // 地图对象
    public int counter;
    public boolean settingsOpen;

    public SettingsPanel(MainActivity mainActivity) {
        this.activity = mainActivity;
        // Screen density, which showSettings uses to scale the slide distance.
        density = mainActivity.getResources().getDisplayMetrics().density;
        // The map is read once here, so the activity must create aMap before this panel is built.
        map = mainActivity.aMap;
        settingsButton = (ImageView)mainActivity.findViewById(R.id.ivSetting);
        compassView = (ImageView)mainActivity.findViewById(R.id.ivCompass);
        settingsView = (ScrollView)mainActivity.findViewById(R.id.svSetting);
        overlayView = (View) mainActivity.findViewById(R.id.viewNull);
        // The panel starts hidden and marked closed.
        settingsView.setVisibility(View.GONE);
        settingsOpen = false;

        mainActivity.findViewById(R.id.ivSetting).setOnClickListener(new SlidePanelListener(this));
        overlayView.setOnClickListener(new ToggleClickListener(this));
        // 地图类型单选列表
        final RadioGroup radioGroup = (RadioGroup)mainActivity.findViewById(R.id.rgMapType);
        // The night map type option is hidden, leaving the other types to choose from.
        mainActivity.findViewById(R.id.rbMapTypeNight).setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(new MapTypeCheckedListener(this, mainActivity));

        // 交通模式开关
        CheckBox cbx1 = (CheckBox)mainActivity.findViewById(R.id.cbxMapModeTraffic);
        cbx1.setOnCheckedChangeListener(new TrafficToggleListener(this));
        // 夜间模式开关
        CheckBox cbx3 = (CheckBox)mainActivity.findViewById(R.id.cbxMapModeNight);
        cbx3.setVisibility(View.GONE); // 设置为gone可以完全隐藏此控件，包括它占用的空间
        cbx3.setOnCheckedChangeListener(NoOpCheckedListener.instance);

        // 是否显示具体坐标
        CheckBox cbx4 = (CheckBox)mainActivity.findViewById(R.id.cbxShowLatLng);
        // Shows unchecked when the preference was never stored.
        cbx4.setChecked(androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("PREF_SHOW_LATITUDE_LONGITUDE", false));
        cbx4.setOnCheckedChangeListener(new LatLngCheckedListener(mainActivity));

        // 定位时间段
        mainActivity.findViewById(R.id.llLocationPeriod).setOnClickListener(new StartPeriodClickListener(mainActivity));
        // When nothing is stored, the period shows as 08:00 to 20:00.
        String beginTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("PREF_LOCATION_BEGIN_TIME", "08:00");
        String endTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("PREF_LOCATION_END_TIME", "20:00");
        ((TextView)mainActivity.findViewById(R.id.tvLocationPeriod)).setText(mainActivity.getString(R.string.message_location_period, beginTime, endTime));

        // 定位频率
        mainActivity.findViewById(R.id.llLocationFrequency).setOnClickListener(new OpenLocationFrequencyListener(this));
        // Uses the same label code that refreshes the frequency after a change.
        updateLocationFrequency();

        // 速度更新频率
        mainActivity.findViewById(R.id.llSpeedFrequency).setOnClickListener(new OpenSpeedFrequencyListener(this));
        int freq = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt("PREF_ARROW_FREQUENCY_VALUE", 900);
        final int res;
        // Each stored value picks a label. The default shares the 900 case, so an unlisted value
        // such as 120 also shows the 900 label, as does an unset preference.
        switch (freq) {
            default:
            case 900:
                res = R.string.arrow_frequency_900;
                break;
            case 0:
                res = R.string.arrow_frequency_0;
                break;
            case 60:
                res = R.string.arrow_frequency_60;
                break;
            case 300:
                res = R.string.arrow_frequency_300;
                break;
            case 3600:
                res = R.string.arrow_frequency_3600;
                break;
        }
        ((TextView)mainActivity.findViewById(R.id.tvSpeedFrequency)).setText(mainActivity.getString(res));

        // 最大精度
        mainActivity.findViewById(R.id.llMaxAccuracy).setOnClickListener(new AccuracyDialogClickListener(this));
        int maxAccuracy = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt("PREF_MAX_ACCURACY_VALUE", 150);
        final int res1;
        // An unset preference reads 150, but an unlisted value such as 200 falls to the default
        // and shows the 500 label.
        switch (maxAccuracy) {
            default:
            case 500:
                res1 = R.string.max_accuracy_500;
                break;
            case 150:
                res1 = R.string.max_accuracy_150;
                break;
            case 30:
                res1 = R.string.max_accuracy_30;
                break;
            case 100:
                res1 = R.string.max_accuracy_100;
                break;
            case 300:
                res1 = R.string.max_accuracy_300;
                break;
            case 750:
                res1 = R.string.max_accuracy_750;
                break;
            case 1000:
                res1 = R.string.max_accuracy_1000;
                break;
        }
        ((TextView)mainActivity.findViewById(R.id.tvMaxAccuracy)).setText(mainActivity.getString(res1));
    }

    public void setLocationPeriod(String beginTime, String endTime){ // 设置定位时间段
        // store preference to settings
        AppUtils.putStringPref(activity, "PREF_LOCATION_BEGIN_TIME", beginTime);
        AppUtils.putStringPref(activity, "PREF_LOCATION_END_TIME", endTime);

        // show selected location period
        ((TextView)activity.findViewById(R.id.tvLocationPeriod)).setText(activity.getString(R.string.message_location_period, beginTime, endTime));

        PeriodicLocationService.set(activity);
    }

    public void updateLocationFrequency(){
        // An unset interval reads 60, and any value outside the listed cases also shows the 60
        // label through the shared default.
        int value = AppUtils.getIntPref(activity, "PREF_LOCATION_INTERVAL", 60);
        final int res;
        switch (value) {
            default:
            case 60:
                res = R.string.location_frequency_60;
                break;
            case 1:
                res = R.string.location_frequency_1;
                break;
            case 10:
                res = R.string.location_frequency_10;
                break;
            case 300:
                res = R.string.location_frequency_300;
                break;
            case 600:
                res = R.string.location_frequency_600;
                break;
            case 1800:
                res = R.string.location_frequency_1800;
                break;
        }
        ((TextView)activity.findViewById(R.id.tvLocationFrequency)).setText(res);
    }

    public final void showSettings() {
        // Slide distance in pixels: the measured width times 1.1, truncated, then times density,
        // e.g. width 300 and density 2 give 330, then 660.
        int toX = (int)(density * (int)(settingsView.getMeasuredWidth() * 1.1));
        
        FrameLayout.LayoutParams oriParams = (FrameLayout.LayoutParams) settingsView.getLayoutParams();
        
        // The animation's start offset: the old left margin plus the slide distance.
        int fromX = oriParams.leftMargin + toX;

        // The new params keep only the width, height and top margin; the old gravity and the right
        // and bottom margins are not copied.
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(oriParams.width, oriParams.height);
        // The new left margin is -toX, and the animation starts fromX to the right of it, so the
        // panel first appears at its old left margin and then moves left by toX.
        newParams.setMargins(-toX, oriParams.topMargin, 0, 0);
        settingsView.setLayoutParams(newParams);

        settingsView.setVisibility(View.VISIBLE);
        TranslateAnimation animation;
        animation = new TranslateAnimation(fromX, 0, 0, 0);

        animation.setDuration(400);
        settingsView.setAnimation(animation);
        animation.startNow();
        settingsOpen = false;
        settingsButton.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.GONE);
    }

    public final void setMapType(int mapType){
        // Calls made before the map has loaded are ignored, as are requests for the type already
        // shown.
        if (!activity.mapLoaded) {
            return;
        }
        if (map.getMapType() == mapType) {
            return;
        }
        // Only normal and satellite are applied; any other type value is ignored.
        switch (mapType) {
            case AMap.MAP_TYPE_NORMAL:
            case AMap.MAP_TYPE_SATELLITE:
                map.setMapType(mapType);
                break;
        }
    }

}
