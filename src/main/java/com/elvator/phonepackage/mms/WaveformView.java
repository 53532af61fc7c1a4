package com.elvator.phonepackage.mms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WaveformView extends View {

    private Paint paint = new Paint();
    private List<Float> samples = new ArrayList<>();
    private float maxAmplitude = 1;
    private int viewHeight;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(128, 0, 150, 136)); // 半透明青绿色
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mid = viewHeight / 2;
        for (int i = 0; i < samples.size(); i++) {
            // With height 200, maxAmplitude 1 and a sample of 0.5, amp is 50 and the line runs
            // from y 50 to y 150.
            float amp = samples.get(i) / maxAmplitude * (viewHeight / 2);
            // Sample i goes at x = 4i, so sample 10 is at x 40.
            float x = i * 4; // 每4像素画一条
            canvas.drawLine(x, mid - amp, x, mid + amp, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the height used by onDraw; it stays 0 until the first layout, which makes every
        // line zero length.
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
