/*
 * A text view that picks its typeface from XML attributes and can also act as a checkable item.
 * The constructor reads a font name, a Roboto style and a bold flag, may install an all-caps
 * transformation, and then calls applyFont. Later, setBold or refreshFont run that same font
 * choice again. The checked flag feeds the drawable state so selectors can react, and an optional
 * listener is called after every layout pass.
 */
package browser.ext.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;

import browser.ext.res.R;
import browser.ext.text.AllCapsTransformation;
import browser.ext.text.FontLoader;

import java.util.Locale;

public class TypefacedTextView extends AppCompatTextView implements Checkable {

    public static interface OnLayoutListener {
        void onLayout(TypefacedTextView view);
    }

    /**
     * An empty or missing fontName attribute falls back to this value, so fontName ends up null
     * and applyFont takes the Roboto path.
     */
    private static final String fallbackFamily = null;
    /**
     * Single-entry state array that is merged into the drawable state while the view is checked.
     */
    private static final int[] checkedState = new int[] { android.R.attr.state_checked };

    private OnLayoutListener layoutListener = null;
    private String fontName;
    private int robotoStyle = 0;
    private boolean bold;
    private boolean checked;
    private boolean singleLine;

    private int maxLines;

    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the view's custom attributes, with defStyle as the default style attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView, defStyle, 0);

        fontName = a.getString(R.styleable.TypefacedTextView_fontName);
        if (TextUtils.isEmpty(fontName)) {
            fontName = fallbackFamily;
        }

        robotoStyle = a.getInt(R.styleable.TypefacedTextView_robotoStyle, 0);
        bold = a.getBoolean(R.styleable.TypefacedTextView_bold, false);

        // All-caps is applied only when the device language is English and the attribute asks for
        // it; in other languages the text stays as written.
        boolean allCaps = isEnglishLocale(context)
                && a.getBoolean(R.styleable.TypefacedTextView_allCaps, false);
        if (allCaps) {
            setTransformationMethod(new AllCapsTransformation(context));
        }

        applyFont();

        a.recycle();

    }

    /**
     * Compares only the language part, so en_US and en_GB both count as English; a null locale
     * counts as not English.
     */
    public static boolean isEnglishLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
        }
        return false;
    }

    /**
     * Takes one of three paths. When fontName is set it loads an asset font by that name.
     * Otherwise, on API 16 and above, it builds a typeface from robotoStyle with NORMAL or BOLD.
     * Below API 16 it only sets fake bold on the paint. Failures in the first two paths are
     * swallowed, which leaves the current typeface in place.
     */
    private void applyFont() {
        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = FontLoader.loadAssetTypeface(getContext(), fontName);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            try {
                Typeface typeface = null;
                if (!bold) {
                    typeface = FontLoader.createTypeface(robotoStyle, Typeface.NORMAL);
                } else {
                    typeface = FontLoader.createTypeface(robotoStyle, Typeface.BOLD);
                }
                setTypeface(typeface);

            } catch (Exception e) {
            }
        } else {
            getPaint().setFakeBoldText(bold);
        }
    }

    public void refreshFont() {
        applyFont();
    }

    public int getMaxLinesInternal() {
        return maxLines;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLayout(this);
        }
    }

    /**
     * Reapplies the font only when no asset font is in use, because the asset path ignores the
     * bold flag; passing the current value does nothing.
     */
    public void setBold(boolean boldv) {
        if (bold != boldv) {
            bold = boldv;
            if (TextUtils.isEmpty(fontName)) {
                refreshFont();
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Rebuilds the drawable state so that onCreateDrawableState adds or drops state_checked.
        refreshDrawableState();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Recorded here so that getMaxLinesInternal can report it.
        this.maxLines = maxlines;
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        layoutListener = listener;
    }

    public void setRobotoTypeFace(int value) {
        // Stores the style without reapplying it; call refreshFont afterwards for the change to
        // show.
        robotoStyle = value;
    }

    @Override
    public void setSingleLine(boolean single) {
        super.setSingleLine(single);
        singleLine = single;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

}
