/*
 * When the popup menu closes, this sets the import activity's third hint view to a fixed notice
 * that the file's type is unknown.
 */
package app.importer;

import android.widget.PopupMenu;

import com.privilia.android.allmylocations.io.ImportActivity;

public final class ImportDismissListener implements PopupMenu.OnDismissListener {
    public final ImportActivity importActivity;

    public ImportDismissListener(ImportActivity activity) {
        importActivity = activity;
    }

    @Override
    public final void onDismiss(PopupMenu popupMenu) {
        importActivity.hint3View.setText("This file's type is unknown.");
    }
}
