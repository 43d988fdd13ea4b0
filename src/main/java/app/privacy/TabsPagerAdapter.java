package app.privacy;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privilia.android.allmylocations.R;

import app.promo.PrivacyFragment;

/**
 * The two tabs of PrivacyAndAgreementActivity: the privacy policy and the user agreement, each a
 * PrivacyFragment showing its page.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    public static final String[] URLS = {"https://www.service.example/privacy/amlc/?t=4", "https://www.service.example/privacy/amlc/ua.html?t=4"};
    public static final int[] TITLES = {R.string.title_privacy, R.string.title_agreement};
    public final Context context;

    public TabsPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", position + 1);
        args.putString("url", URLS[position]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public int getCount() {
        return URLS.length;
    }
}
