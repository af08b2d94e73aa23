/*
 * TextView that reads the same attributes as Medittext plus two padding divisors. It derives both
 * its text size and its horizontal padding from the display height, so the same layout scales
 * across screens. Label text and colours are kept in fields with getters and setters, and each
 * setter redraws and re-lays out the view.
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
import android.widget.TextView;

public class Mtextview extends TextView {

    private String labelText;
    private int textScale;
    private int labelColor;
    private int circleColor;
    private int paddingLeftDivisor;
    private int paddingRightDivisor;
    private Display display;
    private Paint paint;
    int extraFlag = 0;

    public Mtextview(final Context context, AttributeSet attrs) {
        super(context, attrs);

        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        paint = new Paint();
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Mtextview, 0, 0);
        try {
            labelText = ta.getString(1);
            circleColor = ta.getInteger(0, 0);
            labelColor = ta.getInteger(2, Color.parseColor("#000000"));
            textScale = ta.getInteger(3, 30);
            // Indices 4 and 5 hold the left and right padding divisors; the default of 0 means no
            // padding on that side.
            paddingLeftDivisor = ta.getInteger(4, 0);
            paddingRightDivisor = ta.getInteger(5, 0);
        } finally {
            ta.recycle();
        }

        // A 1920-pixel-high display with the default scale of 30 gives 64 px text; textScale must
        // not be 0 or the division throws.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,display.getHeight()/textScale);

        // Padding is replaced only when at least one divisor is set, so otherwise the layout's own
        // padding stays. With left 20 and right 0 on a 1920-pixel display, the left padding is 96
        // px and the right 0, while top and bottom become 0.
        if(paddingLeftDivisor!=0 || paddingRightDivisor!=0){
            // A divisor of zero leaves that side without padding
            setPadding(paddingLeftDivisor != 0 ? display.getHeight()/paddingLeftDivisor : 0, 0,
                    paddingRightDivisor != 0 ? display.getHeight()/paddingRightDivisor : 0, 0);
        }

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
        // invalidate redraws the view and requestLayout lets its size be measured again.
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
