/*
 * EditText whose constructor reads custom attributes from the Mtextview styleable and scales its
 * text to the screen. The size in pixels is the display height divided by the textScale attribute,
 * which defaults to 30. Label text and colours are stored and can be changed through setters that
 * redraw and re-lay out the view.
 */
package com.ar.brarono;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

public class Medittext extends EditText {
    private int textScale;
    private String labelText;
    private int labelColor;
    private int circleColor;
    private Display display;
    private Paint paint;
    int extraFlag = 0;

    public Medittext(final Context context, AttributeSet attrs) {
        super(context, attrs);

        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        paint = new Paint();
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Mtextview, 0, 0);
        try {
            // Attributes are read by index: 0 circle colour, 1 label text, 2 label colour, 3 text
            // scale.
            labelText = ta.getString(1);
            circleColor = ta.getInteger(0, 0);
            labelColor = ta.getInteger(2, Color.parseColor("#000000"));
            textScale = ta.getInteger(3, 30);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            ta.recycle();
        }

        setPadding(10,10,10,10);
        // Integer division: a 1920-pixel-high display with the default scale of 30 gives 64 px
        // text. A textScale of 0 in the layout would throw ArithmeticException here.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,display.getHeight()/textScale);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        // invalidate redraws the view and requestLayout lets its size be measured again after the
        // change.
        invalidate();
        requestLayout();
    }

    public void setLabelColor(int color) {
        this.labelColor = color;
        invalidate();
        requestLayout();
    }

    public void setLabelText(String text) {
        this.labelText = text;
        invalidate();
        requestLayout();
    }
}
