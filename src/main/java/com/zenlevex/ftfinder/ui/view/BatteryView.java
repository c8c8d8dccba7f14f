/*
 * Draws a battery-style fill level as a rounded rectangle whose top edge drops as the power
 * percentage falls. Color and power come from styled XML attributes at construction, and setters
 * change them later and trigger a redraw. onMeasure records the measured size that onDraw uses for
 * every coordinate.
 */
package com.zenlevex.ftfinder.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {

    private int color;
    /**
     * Percent charge from 0 to 100; the XML default is 100.
     */
    private int power;

    private int width;
    private int height;

    private static int inset = 2;
    private static int radius = 2;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, com.zenlevex.resources.R.styleable.Battery);
        color = ta.getColor(com.zenlevex.resources.R.styleable.Battery_batteryColor, 0);
        power = ta.getInt(com.zenlevex.resources.R.styleable.Battery_batteryPower, 100);

        ta.recycle();
    }

    public int getPower() {
        return power;
    }

    /**
     * Border and bar are each one twentieth of the height. Example with height 100, width 40 and
     * power 75: border 5, bar 5, top 90 * 25 / 100 = 22.5, so the filled rectangle spans x 7 to 33
     * and y 34.5 to 93.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        float border = height / 20.0f;
        int bar = (int) (height / 20.0f + 0.5f);
        paint.setStrokeWidth(0);
        float top = height - bar - border;
        // Empty part above the fill, proportional to the missing power
        top = top * (100 - power) / 100f;

        RectF rectF = new RectF(border + inset, bar + border + top + inset, width - border - inset, height - border - inset);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Any value outside 0 to 100 is replaced by 100 rather than clamped, so -5 draws a full
     * battery.
     */
    public void setPower(int power) {
        this.power = power;
        if (this.power < 0 || this.power > 100) {
            this.power = 100;
        }
        invalidate();
    }
}
