/*
 * Logs an analytics event, then opens another app's launcher activity by explicit component and
 * view action. If the launch throws, a snackbar tells the user to open that app by hand and scan
 * the newest QR code from the photo album.
 */
package app.payment.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.pay.MyPayjsActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Listener for navigating to WeChat.
 */
public final class WechatJumpListener implements View.OnClickListener {
    public final MyPayjsActivity activity;

    public WechatJumpListener(MyPayjsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MobclickAgent.onEvent(activity.context, "Jump_wechat");
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            // NEW_TASK with CLEAR_TOP brings that app's task forward with its launcher on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showSnackBar("请手工打开微信 > 扫一扫，选择右下角的相册，再选择最新的这个二维码进行付款。");
        }
    }
}
