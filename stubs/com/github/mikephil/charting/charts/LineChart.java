// Stand-in for MPAndroidChart's LineChart (the chart library is not served): a plain View that draws the
// data sets as lines with point circles and the x axis labels, within the axis ranges set by the app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * This only sets clickable; in the library, false also turns off all chart gestures.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        setClickable(enabled);
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty data draws nothing here; the library shows its no-data text instead.
        if (data == null || data.getDataSets().isEmpty()) return;
        float pad = Utils.convertDpToPixel(16f);
        float w = getWidth() - 2 * pad;
        float h = getHeight() - 2 * pad;
        if (w <= 0 || h <= 0) return;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (xAxis.hasAxisMinimum()) xMin = xAxis.getAxisMinimum();
        if (xAxis.hasAxisMaximum()) xMax = xAxis.getAxisMaximum();
        if (axisLeft.hasAxisMinimum()) yMin = axisLeft.getAxisMinimum();
        if (axisLeft.hasAxisMaximum()) yMax = axisLeft.getAxisMaximum();
        float xSpan = xMax > xMin ? xMax - xMin : 1f;
        float ySpan = yMax > yMin ? yMax - yMin : 1f;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(pad, pad, pad + w, pad + h, paint);
        }
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        // The x axis line and labels are always drawn at the bottom, whatever getPosition() says,
        // with a label at every point.
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(pad, pad + h, pad + w, pad + h, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(pad, pad, pad, pad + h, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int color = set.getColors().isEmpty() ? Color.BLUE : set.getColors().get(0);
            float px = 0, py = 0;
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = pad + (e.getX() - xMin) / xSpan * w;
                float y = pad + h - (e.getY() - yMin) / ySpan * h;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(color);
                paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
                if (i > 0) canvas.drawLine(px, py, x, y, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColors().isEmpty() ? color : set.getCircleColors().get(0));
                canvas.drawCircle(x, y, Utils.convertDpToPixel(set.getCircleRadius()), paint);
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, Utils.convertDpToPixel(set.getCircleRadius()) / 2f, paint);
                if (xAxis.isEnabled()) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(Utils.convertDpToPixel(xAxis.getTextSize()));
                    canvas.drawText(xAxis.getFormattedLabel(e.getX()), x, pad + h + paint.getTextSize(), paint);
                }
                px = x;
                py = y;
            }
        }
    }
}
