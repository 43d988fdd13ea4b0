package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.privilia.android.allmylocations.BackupActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backup confirmed: the user picks where the encrypted copy goes, and the result returns with
 * request code 136.
 */
public final class BackupConfirmListener implements DialogInterface.OnClickListener {
    public final BackupActivity activity;

    public BackupConfirmListener(BackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "AllMyLocations_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".bak");
        activity.startActivityForResult(intent, 136);
    }
}
