// Stand-in for QuadFlask's colorpicker (not served): a dialog of colour swatches around the hue wheel
// (density of them, starting from the initial colour); a tap selects one, the positive button hands it on.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import android.view.View;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private int selectedColor = Color.WHITE;
    private int density = 8;
    private OnColorSelectedListener onColorSelectedListener;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    /**
     * The wheel type is ignored and swatches always sit in a grid of four columns, whereas the
     * library draws a flower or circle wheel as asked.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder noSliders() {
        return this;
    }

    /**
     * Sets how many swatches build makes, with hues spaced 360/density degrees apart (8 gives
     * steps of 45 degrees from the initial hue), while in the library it sets how densely the
     * wheel is filled.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> listener.onClick(dialog, selectedColor, new Integer[]{selectedColor}));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        GridLayout grid = new GridLayout(builder.getContext());
        grid.setColumnCount(4);
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        int size = (int) (48 * builder.getContext().getResources().getDisplayMetrics().density);
        View[] swatches = new View[density];
        for (int i = 0; i < density; i++) {
            int color = Color.HSVToColor(new float[]{(hsv[0] + 360f * i / density) % 360, Math.max(hsv[1], 0.5f), Math.max(hsv[2], 0.7f)});
            View swatch = new View(builder.getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(view -> {
                selectedColor = color;
                for (View other : swatches) other.setAlpha(other == view ? 1f : 0.4f);
                if (onColorSelectedListener != null) onColorSelectedListener.onColorSelected(color);
            });
            swatches[i] = swatch;
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(8, 8, 8, 8);
            grid.addView(swatch, params);
        }
        builder.setView(grid);
        return builder.create();
    }
}
