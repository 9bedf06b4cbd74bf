package browser.ext.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.util.Hashtable;

/**
 * For font style
 */
public class FontLoader {

    // Cache of typefaces loaded from assets, keyed by font file name.
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    /**
     * Family codes: 0 sans-serif, 1 light, 2 condensed, 3 thin, 4 medium; any other value asks for
     * the family "fallback". fontStyle is passed straight to Typeface.create.
     */
    public static Typeface createTypeface(int fontFamilyToUse, int fontStyle) {
        Typeface customTypeface = null;
        // Below API 16 this always returns null, so callers must handle a null typeface.
        if (Build.VERSION.SDK_INT < 16) {
            // Nothing to do before API 16, returns null.
        } else {
            String fallbackFontFamily = "fallback";
            switch (fontFamilyToUse) {
                case 0:
                    fallbackFontFamily = "sans-serif";
                    break;
                case 3:
                    if (Build.VERSION.SDK_INT >= 17) {
                        fallbackFontFamily = "sans-serif-thin";
                        break;
                    }
                    // falls back to light below API 17
                case 1:
                    fallbackFontFamily = "sans-serif-light";
                    break;
                case 2:
                    fallbackFontFamily = "sans-serif-condensed";
                    break;
                case 4:
                    fallbackFontFamily = "sans-serif-medium";
                    // Medium is replaced by plain sans-serif below API 21.
                    if (Build.VERSION.SDK_INT < 21) {
                        fallbackFontFamily = "sans-serif";
                    }
            }
            customTypeface = Typeface.create(fallbackFontFamily, fontStyle);
        }
        return customTypeface;
    }

    /**
     * Load fonts from assets.
     *
     * @param context  should be activity
     * @param fontName file should be located at fonts/
     * @return the typeface, or null if loading the asset failed
     */
    public static Typeface loadAssetTypeface(Context context, String fontName) {

        Typeface typeface = null;
        // The cache is static and never cleared, so each file is read from assets once per
        // process. Two threads missing at the same time may both load it, and the last put wins.
        if (null != typefaceCache) {
            typeface = typefaceCache.get(fontName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                    if (typeface != null) {
                        typefaceCache.put(fontName, typeface);
                    }
                } catch (Exception e) {
                    // An asset that fails to load returns null, unlike a load that yields null,
                    // which returns DEFAULT below.
                    return null;
                }
            }
        }

        return (null == typeface) ? Typeface.DEFAULT : typeface;
    }

}
