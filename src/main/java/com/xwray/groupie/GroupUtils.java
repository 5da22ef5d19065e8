/*
 * Static helpers that wrap Android logging under tags built by getTag, resolve theme colour
 * attributes, sum item counts across Group objects, test whether a colour is light from its
 * luminance, and blend an overlay colour onto a background. The class also implements zzdt through
 * one shared instance. The int arrays hold attribute resource ids in a fixed order.
 */
package com.xwray.groupie;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater$$ExternalSyntheticOutline0;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.internal.measurement.zzms;
import com.google.android.gms.measurement.internal.zzdt;
import com.google.android.gms.measurement.internal.zzdv;
import com.google.android.gms.measurement.internal.zzdw;
import com.google.android.material.resources.MaterialAttributes;
import com.brimeren.dijitalayna.R;

import java.util.Collection;
import java.util.Iterator;

public class GroupUtils implements zzdt {

    /**
     * Shared single instance, exposed only through the zzdt type.
     */
    public static final zzdt instance = new GroupUtils();

    /**
     * Element order fixes each attribute's index, so reordering any of these arrays changes which
     * attribute a given position refers to.
     */
    public static final int[] zxing_camera_preview = {R.attr.zxing_framing_rect_height, R.attr.zxing_framing_rect_width,
            R.attr.zxing_preview_scaling_strategy, R.attr.zxing_use_texture_view};

    public static final int[] zxing_finder = {R.attr.zxing_possible_result_points, R.attr.zxing_result_view,
            R.attr.zxing_viewfinder_laser, R.attr.zxing_viewfinder_laser_visibility, R.attr.zxing_viewfinder_mask};

    public static final int[] zxing_view = {R.attr.zxing_scanner_layout};

    public static final int[] MaterialCalendarView = {R.attr.mcv_allowClickDaysOutsideCurrentMonth,
            R.attr.mcv_calendarMode, R.attr.mcv_dateTextAppearance, R.attr.mcv_firstDayOfWeek,
            R.attr.mcv_headerTextAppearance, R.attr.mcv_leftArrow, R.attr.mcv_monthLabels, R.attr.mcv_rightArrow,
            R.attr.mcv_selectionColor, R.attr.mcv_selectionMode, R.attr.mcv_showOtherDates, R.attr.mcv_showWeekDays,
            R.attr.mcv_tileHeight, R.attr.mcv_tileSize, R.attr.mcv_tileWidth, R.attr.mcv_titleAnimationOrientation,
            R.attr.mcv_weekDayLabels, R.attr.mcv_weekDayTextAppearance};

    /**
     * Formats with exactly one argument; a format string needing more arguments makes
     * String.format throw before anything is logged.
     */
    public static void d(String tag, String format, Object arg) {
        Log.d(getTag(tag), String.format(format, arg));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(getTag(tag), message, throwable);
    }

    /**
     * When resourceId is non-zero the attribute points at a colour resource, which ContextCompat
     * resolves. Otherwise the TypedValue's data already holds the colour value.
     */
    public static int getColor(View view, int attrId) {
        int color;
        Context context = view.getContext();
        TypedValue support = MaterialAttributes.resolveTypedValueOrThrow(view.getContext(), attrId, view.getClass().getCanonicalName());
        int resourceId = support.resourceId;
        if (resourceId != 0) {
            color = ContextCompat.getColor(context, resourceId);
        } else {
            color = support.data;
        }
        return color;
    }

    /**
     * Each element must be a Group, or the cast throws ClassCastException; an empty collection
     * returns 0.
     */
    public static int getItemCount(Collection collection) {
        int count = 0;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            count += ((Group) it.next()).getItemCount();
        }
        return count;
    }

    /**
     * Every log helper routes through here, so all messages share the "TransportRuntime." tag
     * prefix.
     */
    public static String getTag(String tag) {
        return SupportMenuInflater$$ExternalSyntheticOutline0.m("TransportRuntime.", tag);
    }

    public static void i(String tag, String message) {
        Log.i(getTag(tag), message);
    }

    /**
     * Alpha is ignored and colour 0 returns false at once. For white, every channel linearises to
     * 1.0, so Y = (0.0722 + 0.7152 + 0.2126) * 100 = 100 and the result is true. For grey 128,
     * each channel becomes about 0.216, so Y is about 21.6 and the result is false.
     */
    public static boolean isColorLight(int color) {
        boolean light;
        if (color != 0) {
            // Reuses ColorUtils' per-thread scratch array, creating it on the first call in each
            // thread.
            double[] array = (double[]) ColorUtils.TEMP_ARRAY.get();
            if (array == null) {
                array = new double[3];
                ColorUtils.TEMP_ARRAY.set(array);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (array.length != 3) {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
            // Linearize the sRGB channels, then convert to CIE XYZ; array[1] is the luminance Y.
            double redNormalized = red / 255.0;
            double redLinear;
            if (redNormalized < 0.04045) {
                redLinear = redNormalized / 12.92;
            } else {
                redLinear = Math.pow((redNormalized + 0.055) / 1.055, 2.4);
            }
            double greenNormalized = green / 255.0;
            double greenLinear;
            if (greenNormalized < 0.04045) {
                greenLinear = greenNormalized / 12.92;
            } else {
                greenLinear = Math.pow((greenNormalized + 0.055) / 1.055, 2.4);
            }
            double blueNormalized = blue / 255.0;
            double blueLinear = blueNormalized < 0.04045 ? blueNormalized / 12.92 : Math.pow((blueNormalized + 0.055) / 1.055, 2.4);
            array[0] = (0.1805 * blueLinear + (0.3576 * greenLinear + 0.4124 * redLinear)) * 100.0;
            array[1] = (0.0722 * blueLinear + (0.7152 * greenLinear + 0.2126 * redLinear)) * 100.0;
            array[2] = (blueLinear * 0.9505 + (greenLinear * 0.1192 + redLinear * 0.0193)) * 100.0;
            // Dividing by 100 brings the luminance back to the 0 to 1 range before the comparison
            // with 0.5.
            if (array[1] / 100.0 > 0.5) {
                light = true;
            } else {
                light = false;
            }
            return light;
        }
        return false;
    }

    public static int layer(int backgroundColor, int overlayColor, float overlayAlpha) {
        // The overlay's own alpha is scaled by overlayAlpha before compositing. An opaque overlay
        // with overlayAlpha 0.5 gets alpha round(127.5) = 128.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlayColor, Math.round(overlayAlpha * ((float) Color.alpha(overlayColor)))), backgroundColor);
    }

    @Override
    public Object zza() {
        zzdv<Long> flag = zzdw.zza;
        return zzms.zza.zzb.zza().zza();
    }

    /**
     * A call with a single Object argument binds to the non-varargs overload above, and both log
     * the same text.
     */
    public static void d(String tag, String format, Object... args) {
        Log.d(getTag(tag), String.format(format, args));
    }

    /**
     * Unlike the View overload, an unresolved attribute falls back to defaultColor instead of
     * stopping.
     */
    public static int getColor(Context context, int attrId, int defaultColor) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrId);
        if (typedValue != null) {
            if (typedValue.resourceId != 0) {
                return ContextCompat.getColor(context, typedValue.resourceId);
            }
            return typedValue.data;
        }
        return defaultColor;
    }
}
