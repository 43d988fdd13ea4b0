/*
 * On confirmation, cleans the typed name, stores it as the editor's route name and reports it,
 * with the editor's current color and width, to the editor's listener.
 */
package app.allroutes;

import android.content.DialogInterface;
import android.widget.EditText;

import app.ui.AppUtils;

public final class RouteNameListener implements DialogInterface.OnClickListener {

    public final EditText nameInput;

    public final EditSharedRouteDialog editor;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The name is sanitized before it is stored, so the editor and its listener see the same
        // text.
        String name = editor.routeName = AppUtils.sanitizeText(nameInput.getText().toString());
        editor.listener.onRouteEdited(editor, name, editor.routeColor, editor.routeWidth);
    }

    public RouteNameListener(EditSharedRouteDialog editor, EditText editText) {
        super();
        this.editor = editor;
        this.nameInput = editText;
    }
}
