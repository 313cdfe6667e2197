/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting.charts.PieChart), which no
 * registry serves. A View that draws a pie from the PieData given to setData: one slice per entry,
 * its arc proportional to the entry's value and filled in its data set's colour, starting at the
 * rotation angle (degrees, clockwise from 3 o'clock) and separated by the set's slice space; each
 * slice shows its value (or its percentage with setUsePercentValues(true)); a hole and a
 * half-transparent ring in the middle when the hole is enabled (radii in percent of the pie's);
 * the legend (colour box and slice name per slice) below the chart; the description, if any, in
 * the bottom right corner; the pie keeps the set's selection shift free around it. Touches do
 * nothing: setDrawCenterText, setRotationEnabled, highlightValues and
 * setOnChartValueSelectedListener keep nothing. getData() gives back the data, so tests can read
 * the slices.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import java.util.List;
import java.util.Locale;

public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();

    private boolean usePercentValues = false;
    private String description = "Description";
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    // geometry of the pie, set when it is drawn
    private float centerX;
    private float centerY;
    private float radius;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(13f * density);
        legendPaint.setColor(Color.BLACK);
        descPaint.setColor(Color.DKGRAY);
        descPaint.setTextAlign(Paint.Align.RIGHT);
        descPaint.setTextSize(9f * density);
    }

    // ---- settings the app makes ----

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDescription(String desc) {
        description = desc;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = clampPercent(percent);
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = clampPercent(percent);
        invalidate();
    }

    /** The app sets no center text, so there is none to draw. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationAngle(float degrees) {
        rotationAngle = normalize(degrees);
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** No slice is drawn apart. */
    public void highlightValues(int[] xIndices) {
    }

    // ---- drawing ----

    private static float clampPercent(float p) {
        return Math.max(0f, Math.min(100f, p));
    }

    private static float normalize(float degrees) {
        float a = degrees % 360f;
        return a < 0 ? a + 360f : a;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private PieDataSet dataSet() {
        return data == null ? null : data.getDataSet();
    }

    private float legendHeight() {
        PieDataSet set = dataSet();
        if (set == null || set.getYVals().isEmpty()) {
            return 0f;
        }
        return dp(legend.getTextSize()) + 2 * dp(legend.getYEntrySpace());
    }

    private void computeGeometry() {
        PieDataSet set = dataSet();
        float shift = set == null ? 0f : dp(set.getSelectionShift());
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight();
        centerX = left + w / 2f;
        centerY = top + h / 2f;
        radius = Math.max(0f, Math.min(w, h) / 2f - shift);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeGeometry();
        PieDataSet set = dataSet();
        float sum = data == null ? 0f : data.getYValueSum();
        if (set == null || sum <= 0f || radius <= 0f) {
            valuePaint.setColor(Color.DKGRAY);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, valuePaint);
            valuePaint.setColor(Color.WHITE);
            return;
        }

        List<Entry> entries = set.getYVals();
        float space = set.getSliceSpace();
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            if (sweep > 0f) {
                oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                slicePaint.setColor(set.getColor(i));
                float gap = sweep > space ? space : 0f;
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            }
            angle += sweep;
        }

        if (drawHole) {
            holePaint.setColor(Color.argb(105, 255, 255, 255));
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadiusPercent / 100f, holePaint);
            holePaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius * holeRadiusPercent / 100f, holePaint);
        }

        // values, in the middle of each slice's ring
        float inner = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float labelRadius = inner + (radius - inner) * (drawHole ? 0.5f : 0.65f);
        angle = rotationAngle;
        for (Entry e : entries) {
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = centerX + (float) (Math.cos(mid) * labelRadius);
                float y = centerY + (float) (Math.sin(mid) * labelRadius) + valuePaint.getTextSize() / 3f;
                canvas.drawText(formatValue(e.getVal(), sum), x, y, valuePaint);
            }
            angle += sweep;
        }

        drawLegend(canvas, set);

        if (description != null && description.length() > 0) {
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4),
                    getHeight() - getPaddingBottom() - dp(4), descPaint);
        }
    }

    private String formatValue(float val, float sum) {
        if (usePercentValues) {
            return String.format(Locale.US, "%.1f %%", Math.abs(val) / sum * 100f);
        }
        if (val == Math.rint(val)) {
            return String.valueOf((long) val);
        }
        return String.format(Locale.US, "%.1f", val);
    }

    private void drawLegend(Canvas canvas, PieDataSet set) {
        List<Entry> entries = set.getYVals();
        if (entries.isEmpty()) {
            return;
        }
        List<String> names = data.getXVals();
        float textSize = dp(legend.getTextSize());
        float xSpace = dp(legend.getXEntrySpace());
        float box = textSize;
        float boxGap = dp(4);
        legendPaint.setTextSize(textSize);

        float total = 0f;
        for (int i = 0; i < entries.size(); i++) {
            total += box + boxGap + legendPaint.measureText(name(names, entries.get(i)));
            if (i > 0) {
                total += xSpace;
            }
        }
        // BELOW_CHART_CENTER, the only position there is
        float x = (getWidth() - total) / 2f;
        float top = getHeight() - getPaddingBottom() - legendHeight() + dp(legend.getYEntrySpace());
        for (int i = 0; i < entries.size(); i++) {
            String name = name(names, entries.get(i));
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, top, x + box, top + box, slicePaint);
            x += box + boxGap;
            canvas.drawText(name, x, top + textSize * 0.85f, legendPaint);
            x += legendPaint.measureText(name) + xSpace;
        }
    }

    private static String name(List<String> names, Entry e) {
        int i = e.getXIndex();
        return i >= 0 && i < names.size() && names.get(i) != null ? names.get(i) : "";
    }
}
