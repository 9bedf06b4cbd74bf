package browser.ext.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * This for all cap string text formation.
 */
public class AllCapsTransformation implements TransformationMethod {

    /**
     * Captured once at construction. Later locale changes are not seen by this instance.
     */
    private Locale locale;

    /**
     * AllCapsTransformation using the locale of the given context.
     *
     * @param context context whose locale is used
     */
    public AllCapsTransformation(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Upper-cases using that locale rather than the default. A null source returns null.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // do nothing
    }
}
