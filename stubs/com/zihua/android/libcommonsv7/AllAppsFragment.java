// Stand-in for libcommonsv7 (AllAppsFragment): the fragment whose download intent the app/promo link listeners fill and start.
package com.zihua.android.libcommonsv7;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class AllAppsFragment extends Fragment {
    public boolean directDownload;
    public Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
}
