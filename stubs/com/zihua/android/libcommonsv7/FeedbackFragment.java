// Stand-in for libcommonsv7 (FeedbackFragment): holds the activity, submit button and input that app/promo FeedbackCallback and FeedbackResultDialog act on.
package com.zihua.android.libcommonsv7;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class FeedbackFragment extends Fragment {
    public Activity activity;
    public Button submitButton;
    public EditText feedbackInput;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }
}
