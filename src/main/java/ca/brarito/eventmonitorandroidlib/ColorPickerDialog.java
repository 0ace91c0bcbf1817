package ca.brarito.eventmonitorandroidlib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog that offers a palette of colours, the current one marked, and a button for the
 * default colour. A pick hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog {

    /**
     * Receives the colour the user picked.
     */
    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    // Four rows of four; the default colours of EventData are among them.
    private static final int[] PALETTE = {
            0xFF000000, 0xFF555555, 0xFFAAAAAA, 0xFFF3F3F3,
            0xFFCC0000, 0xFFFF8800, 0xFFFFDD00, 0xFF669900,
            0xFF00C853, 0xFF33B5E5, 0xFF0055CC, 0xFFAA66CC,
            0xFFFF4081, 0xFF795548, 0xFF004D40, 0xFFFFFFFF};
    private static final int COLUMNS = 4;

    private final Context context;
    private final int initialColor;
    private final OnColorSelectedListener listener;
    private Integer defaultColor;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        this.context = context;
        this.initialColor = initialColor;
        this.listener = listener;
    }

    /**
     * Adds a button that picks the given default colour.
     *
     * @param defaultColor - the default colour
     */
    public void setDefaultColorButton(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void show() {
        LinearLayout palette = new LinearLayout(context);
        palette.setOrientation(LinearLayout.VERTICAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(palette);
        if (defaultColor != null) {
            builder.setNeutralButton(R.string.defaultColor, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.colorSelected(defaultColor);
                }
            });
        }
        final AlertDialog dialog = builder.create();

        LinearLayout row = null;
        for (int i = 0; i < PALETTE.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                palette.addView(row);
            }
            final int color = PALETTE[i];
            Button swatch = new Button(context);
            swatch.setBackgroundColor(color);
            if (color == initialColor) {
                swatch.setText("\u2713");
                boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 384;
                swatch.setTextColor(light ? Color.BLACK : Color.WHITE);
            }
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.colorSelected(color);
                    dialog.dismiss();
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        dialog.show();
    }
}
