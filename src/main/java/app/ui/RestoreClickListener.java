/*
 * Starts a restore when the dialog button is clicked, after first logging an analytics event.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.privilia.android.allmylocations.BackupActivity;
import com.umeng.analytics.MobclickAgent;

public final class RestoreClickListener implements DialogInterface.OnClickListener {
    public final BackupActivity activity;

    public RestoreClickListener(BackupActivity backupActivity) {
        this.activity = backupActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BackupActivity backupActivity = activity;
        MobclickAgent.onEvent(backupActivity.appContext, "Action_restore");
        // If the activity was launched with a URI, that URI is restored at once by a RestoreTask
        // given 0. Otherwise the user picks any openable file, which comes back to the activity
        // under request code 133.
        if(backupActivity.launchUri != null) {
            backupActivity.inputUri = backupActivity.launchUri;
            BackupActivity.RestoreTask restoreTask = backupActivity.new RestoreTask();
            Integer i = 0;
            restoreTask.execute(new Integer[] {i});
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            backupActivity.startActivityForResult(intent, 133);
        }
    }

}
