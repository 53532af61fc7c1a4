/*
 * A TextView that shows an icon glyph: setIcon replaces its text with the string that
 * FontAwesomeIcons.getIconText returns for an icon name. Each of the three constructors hands its
 * attribute set to applyAttributes, which reads the FontAwesomeText styleable.
 */
package com.elvator.support.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.common.StyleableIds;

public class FontAwesomeText extends TextView {
    public FontAwesomeText(Context context) {
        super(context);
        applyAttributes(null);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public FontAwesomeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        Context context = getContext();

        TypedArray attributes = context.obtainStyledAttributes(attrs,
        		StyleableIds.FontAwesomeText);
        // A TypedArray must be recycled after use, and the finally block recycles it even if
        // reading throws.
        if (attributes != null) {
            try {
                attributes.getString(StyleableIds.FontAwesomeText_fa_icon);
            } finally {
                attributes.recycle();
            }
        }
    }

    public void setIcon(String iconName) {
        setText(FontAwesomeIcons.getIconText(iconName));
    }
}
