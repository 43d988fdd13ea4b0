/*
 * Handles child clicks in the help activity's expandable list. Two children are acted on, and each
 * first logs an analytics event: one opens a web page in the browser, and the other opens the
 * privacy and agreement screen with the two addresses it should load. Every other child is left
 * unhandled.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import com.privilia.android.allmylocations.HelpActivity;
import com.umeng.analytics.MobclickAgent;
import com.privilia.android.allmylocations.PrivacyAndAgreementActivity;

public final class HelpChildClickListener implements ExpandableListView.OnChildClickListener {
    public final HelpActivity activity;

    // handle expandableListView click event
    @Override
    public final boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
        boolean handled = true;
        HelpActivity helpActivity = activity;
        if (group == 6 && child == 0) {
            MobclickAgent.onEvent(helpActivity, "Action-HelpDownload");
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://dl.service.example/?ai=1"));
            helpActivity.startActivity(browserIntent);
        } else if (group == 4 && child == 0) {
            MobclickAgent.onEvent(helpActivity, "Action-PrivacyPolicy");
            Intent intent = new Intent(helpActivity, PrivacyAndAgreementActivity.class);
            intent.putExtra("com.zihua.android.libcommonsv7.intentExtraName_url_privacy", "https://www.service.example/privacy/amlc/?t=4");
            intent.putExtra("com.zihua.android.libcommonsv7.intentExtraName_url_agreement", "https://www.service.example/privacy/amlc/ua.html?t=4");
            // Started for a result with request code 11, so the reply comes back to the help
            // activity's onActivityResult under that code.
            helpActivity.startActivityForResult(intent, 11);
        } else {
            // Returning false reports the click as not consumed for every child except child 0 of
            // groups 6 and 4.
            handled = false;
        }
        return handled;
    }

    public HelpChildClickListener(HelpActivity activity) {
        this.activity = activity;
    }

}
