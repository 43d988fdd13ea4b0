/*
 * Opens the color picker when the view is clicked, passing the editor's current route color as an
 * extra and request code 128, so the chosen color comes back through the editor's activity-result
 * handling.
 */
package app.allroutes;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.ColorPickerActivity;

public final class ColorPickListener implements View.OnClickListener {

    public final EditSharedRouteDialog editor;

    @Override
    public final void onClick(View view) {
        editor.startActivityForResult(new Intent(editor.context, ColorPickerActivity.class).putExtra("com.example.android.allmylocations.routeColor", editor.routeColor), 128);
    }

    public ColorPickListener(EditSharedRouteDialog editSharedRouteDialog) {
        super();
        this.editor = editSharedRouteDialog;
    }
}
