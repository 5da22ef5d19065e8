// Stand-in for QuadFlask's colorpicker (not served): the wheel styles.
package com.flask.colorpicker;

/**
 * Not a view here, while the library's ColorPickerView is the wheel widget itself.
 */
public class ColorPickerView {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }
}
