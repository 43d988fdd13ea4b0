/*
 * Shows an edit dialog for a shared route's name, color and line width, keeping the three values
 * in fields that are restored after recreation. Typing a width and returning from the color picker
 * both update a live preview line drawn in the current color, while the color circle and code text
 * track the picked color. Confirm hands the name field to RouteNameListener and cancel goes to
 * DismissListener. The hosting context must implement EditSharedRouteDialogListener, which
 * onAttach checks.
 */
package app.allroutes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privilia.android.allmylocations.R;

import app.ui.AppUtils;

public class EditSharedRouteDialog extends DialogFragment {

    public interface EditSharedRouteDialogListener {
        void onRouteEdited(DialogFragment dialog, String routeName, int routeColor, int lineWidth);
    }

    public EditSharedRouteDialogListener listener;
    public Context context;
    public View contentView;
    public EditText colorEdit;   // as color preview

    /**
     * Color value 0 means no color chosen; every preview then falls back to AppUtils.ACCENT_COLOR.
     */
    public static final int NO_COLOR = 0;
    public String routeName;
    public int routeWidth;
    public int routeColor;

    public EditSharedRouteDialog() {
    }

    public EditSharedRouteDialog(String routeName, int routeColor, int routeWidth) {
        super();
        this.routeName = routeName;
        this.routeColor = routeColor;
        this.routeWidth = routeWidth;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the fragment is recreated, values saved in onSaveInstanceState win, since the
        // no-argument constructor leaves these fields at zero and null.
        if (savedInstanceState != null) {
            routeName = savedInstanceState.getString("routeName");
            routeColor = savedInstanceState.getInt("routeColor");
            routeWidth = savedInstanceState.getInt("routeWidth");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        contentView = inflater.inflate(R.layout.dialog_edit_shared_route, null, false);

        final EditText etRouteName = (EditText) contentView.findViewById(R.id.etRouteName);
        final EditText etRouteWidth = (EditText) contentView.findViewById(R.id.etRouteWidth);
        colorEdit = (EditText) contentView.findViewById(R.id.etRouteColor);
        colorEdit.setOnClickListener(new ColorPickListener(this));
        etRouteWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Text that does not parse, such as an empty field or a lone minus sign, keeps
                    // the previous width, so the preview shows the last valid number.
                    routeWidth = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                }
                updateWidthPreview(routeWidth);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etRouteName.setText(routeName);
        // The color is shown in uppercase hex inside the route_color_text string, e.g. -16776961
        // (opaque blue) becomes FF0000FF.
        colorEdit.setText(getString(R.string.route_color_text, Integer.toHexString(routeColor).toUpperCase()));
        updateColorCircle(routeColor);
        etRouteWidth.setText(String.valueOf(routeWidth));
        updateWidthPreview(routeWidth);

        builder.setTitle(R.string.edit)
                .setView(contentView)
                .setPositiveButton(R.string.confirm, new RouteNameListener(this, etRouteName))
                .setNegativeButton(R.string.cancel, DismissListener.instance);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("routeName", routeName);
        outState.putInt("routeColor", routeColor);
        outState.putInt("routeWidth", routeWidth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("AllMyLocations", "LPRA:onActivityResult---");

        // Only a successful result for request code 128 changes the color; a cancelled or other
        // result leaves routeColor as it was.
        if (requestCode == 128
                && resultCode == Activity.RESULT_OK) {
            routeColor = data.getIntExtra("com.example.android.allmylocations.routeColor", AppUtils.ACCENT_COLOR);
            colorEdit.setText(getString(R.string.route_color_text, Integer.toHexString(routeColor).toUpperCase()));
            updateColorCircle(routeColor);
            // The width preview is repainted too because its line is colored from routeColor.
            updateWidthPreview(routeWidth);
        }
    }

    // Repaint the color circle next to the color code
    public final void updateColorCircle(int color) {
        ImageView colorCircle = (ImageView) contentView.findViewById(R.id.ivColorCircle);
        GradientDrawable drawable = (GradientDrawable) colorCircle.getDrawable();
        // Both previews use the same fallback, so a route stored with color 0 still shows in the
        // accent color.
        color = color != NO_COLOR ? color : AppUtils.ACCENT_COLOR;
        drawable.setColor(color);
    }

    public final void updateWidthPreview(int width) {
        TextView tvHint = (TextView) contentView.findViewById(R.id.tvRouteWidthHint);
        View vRoute = contentView.findViewById(R.id.vRouteLine);

        // Widths outside 0 to 40 hide the line and show the hint instead; e.g. 55 shows only the
        // hint.
        if (width < 0 || width > 40) {
            tvHint.setVisibility(View.VISIBLE);
            vRoute.setVisibility(View.GONE);
        } else {
            tvHint.setVisibility(View.GONE);
            vRoute.setVisibility(View.VISIBLE);

            // A width of 0 is previewed as 18, the same default RouteOverlay reads for
            // PREF_ROUTE_LINE_WIDTH; routeWidth itself stays 0.
            if (width == 0) {
                width = 18;
            }

            // Set width
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vRoute.getLayoutParams();
            // The width value is used directly as the preview view's height in pixels.
            layoutParams.height = width;
            vRoute.setLayoutParams(layoutParams);
            // Set color
            int color = this.routeColor;
            vRoute.setBackgroundColor(color != NO_COLOR ? color : AppUtils.ACCENT_COLOR);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            // Attaching to a context that does not implement the listener interface fails here
            // with a ClassCastException.
            this.listener = (EditSharedRouteDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement EditSharedRouteDialogListener");
        }
    }
}
