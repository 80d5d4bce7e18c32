/*
 * Carries one widget's description as plain fields: its kind, position, size, texts, actions and
 * styling. Nested holders cover text style, the search list's field style, corner radii, a rounded
 * background and accessibility. Colour ints use -1 for unset and are kept without alpha, so the
 * getters OR in 0xFF000000. The transient fields hold runtime objects: the object that gives
 * access to the widget's views, and bitmaps captured or picked for it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.evdelia.webaxn.ui.ColorUtils;

/** One widget of a page (or one menu item), as the server describes it. */
public class WidgetModel {
    public int type;
    public int widgetType;
    public int x;
    public int y;
    public int width;
    public int height;
    public String name;
    public String value;
    public String text;
    public String action;
    public String triggerId;
    public String imageData;
    public String itemsSource;
    public String selectAction;
    public String contentDescription;
    public String backgroundResName;
    public String backgroundKey;
    public byte[] backgroundData;
    public float density = 1f;
    public boolean autoShowKeyboard;
    public int customColor = -1;
    public Style style = new Style();
    public ItemStyle itemStyle;
    public BackgroundInfo backgroundInfo;
    public AccessibilityInfo accessibilityInfo;
    /**
     * Marked transient, so a serializer that honours the modifier skips it; tests reach the
     * widget's view and image view through it.
     */
    public transient ColorUtils widget;
    public transient Bitmap captureBitmap;
    public transient Bitmap pickBitmap;

    public boolean hasCustomColor() {
        return customColor != -1;
    }

    public int getCustomColor() {
        // Example: a stored 0x336699 comes back as 0xFF336699, fully opaque.
        return 0xFF000000 | customColor;
    }

    /** Text style; colours are RGB without alpha, -1 where unset. */
    public static class Style {
        private int textColor;
        private float textSize = 16;
        private int backgroundColor = -1;
        private int typeface;

        public int getTextColor() {
            // An unset textColor is 0, so the result is opaque black, 0xFF000000.
            return 0xFF000000 | textColor;
        }

        public float getTextSize() {
            return textSize;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public boolean hasBackgroundColor() {
            return backgroundColor != -1;
        }

        public Typeface getTypeface() {
            // typeface holds a Typeface style constant (0 normal, 1 bold, 2 italic, 3 bold
            // italic), so the default 0 gives the normal default face.
            return Typeface.defaultFromStyle(typeface);
        }
    }

    /** The search list's field and item style; colours are "#RRGGBB" strings. */
    public static class ItemStyle {
        /**
         * Defaults are layout type 1, values returned, and stroke width -1 for unset; every other
         * field stays null, false or 0 unless set.
         */
        private int layoutType = 1;
        private boolean hideIconOnFocus;
        private boolean returnsValue = true;
        private String hint;
        private String emptyText;
        private String emptyTextColor;
        private float emptyTextSize;
        private String emptyFont;
        private String strokeColor;
        private int strokeWidth = -1;
        private String focusedColor;
        private String errorColor;
        private String errorTextColor;
        private String errorIcon;
        private String errorIconUrl;
        private String errorIconTint;
        private String endIcon;
        private String backgroundColors;
        private CornerRadii cornerRadii;

        public int getLayoutType() {
            return layoutType;
        }

        public boolean hideIconOnFocus() {
            return hideIconOnFocus;
        }

        public boolean returnsValue() {
            return returnsValue;
        }

        public String getHint() {
            return hint;
        }

        public String getEmptyText() {
            return emptyText;
        }

        public int getEmptyTextColor() {
            // A null string gives -1. Otherwise Color.parseColor reads it, e.g. "#FF0000" gives
            // 0xFFFF0000, and it throws IllegalArgumentException for text it can't parse.
            return emptyTextColor == null ? -1 : Color.parseColor(emptyTextColor);
        }

        public float getEmptyTextSize() {
            return emptyTextSize;
        }

        public Typeface getEmptyTypeface() {
            // emptyFont names a font family; the style is always normal.
            return Typeface.create(emptyFont, Typeface.NORMAL);
        }

        public String getStrokeColor() {
            return strokeColor;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public String getFocusedColor() {
            return focusedColor;
        }

        public String getErrorColor() {
            return errorColor;
        }

        public String getErrorTextColor() {
            return errorTextColor;
        }

        public String getErrorIcon() {
            return errorIcon;
        }

        public String getErrorIconUrl() {
            return errorIconUrl;
        }

        public String getErrorIconTint() {
            return errorIconTint;
        }

        public String getEndIcon() {
            return endIcon;
        }

        public String getBackgroundColors() {
            return backgroundColors;
        }

        public CornerRadii getCornerRadii() {
            return cornerRadii;
        }
    }

    /** Corner radii of the field's box, in pixels. */
    public static class CornerRadii {
        private float topStart;
        private float topEnd;
        private float bottomStart;
        private float bottomEnd;

        public float getTopStart() {
            return topStart;
        }

        public float getTopEnd() {
            return topEnd;
        }

        public float getBottomStart() {
            return bottomStart;
        }

        public float getBottomEnd() {
            return bottomEnd;
        }
    }

    /** A rounded, stroked background. */
    public static class BackgroundInfo {
        /**
         * These sizes are in page units until applyScale turns them into screen units; a
         * strokeColor of -1 means unset.
         */
        public float cornerRadius;
        public float strokeWidth;
        public int strokeColor = -1;
        /**
         * The scale already applied, starting at 1, so that applyScale can undo it before it
         * applies the new one.
         */
        private transient float scale = 1f;

        /** Scales the page's sizes to the screen; a redraw of the same page scales them no further. */
        public void applyScale(float scale) {
            // Dividing by the old scale makes repeat calls idempotent: radius 4 becomes 8 with
            // applyScale(2), stays 8 with a second applyScale(2), and becomes 12 with
            // applyScale(3).
            cornerRadius *= scale / this.scale;
            strokeWidth *= scale / this.scale;
            this.scale = scale;
        }
    }

    /** How accessibility services see the widget (a View.IMPORTANT_FOR_ACCESSIBILITY_* value). */
    public static class AccessibilityInfo {
        /**
         * Defaults to 0, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, which leaves the decision to the
         * platform.
         */
        private int value;

        public int getValue() {
            return value;
        }
    }
}
