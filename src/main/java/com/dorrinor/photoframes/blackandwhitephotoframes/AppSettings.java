/*
 * Process-wide mutable text style shared by screens: text color, background color, selected font
 * index and shader.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.graphics.Color;
import android.graphics.Shader;

class AppSettings {

    public static int textColor = Color.WHITE;
    public static int backgroundColor = Color.BLACK;

    public static int fontIndex = 1;
    public static Shader shader = null;
}
