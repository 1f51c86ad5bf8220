/*
 * Loads Roboto typefaces from the app's assets and keeps one Typeface per CustomFont in a static
 * map. Each font file is read only on its first request, and later calls return that same object.
 */
package com.lanronex.amazonfresh.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    public enum CustomFont {
        ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
        ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
        ROBOTO_BOLD("fonts/Roboto-Bold.ttf"),
        ROBOTO_REGULAR("fonts/Roboto-Regular.ttf");
        String fontPath;
        CustomFont(String fontPath) {
            this.fontPath = fontPath;
        }
        public String getFontPath() {
            return this.fontPath;
        }
    }

    private static Map<CustomFont, Typeface> fontCache = new HashMap<CustomFont, Typeface>();

    public static Typeface getFont(Context context, CustomFont customFont) {
        // The key is the enum constant, so all contexts share one entry per font; the context is
        // used only to reach the assets on the first load.
        if (!FontUtils.fontCache.containsKey(customFont)) {
            FontUtils.fontCache.put
                    (customFont, Typeface.createFromAsset(context.getAssets(), customFont.getFontPath()));
        }
        return FontUtils.fontCache.get(customFont);
    }

}
