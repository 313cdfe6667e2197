/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting.utils.Legend), which no registry
 * serves. Where and how the chart draws its legend (one colour box and slice name per slice):
 * the position, the space between entries across and above/below (dp) and the text size (dp).
 */
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 5f;
    private float textSize = 9f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float dp) {
        xEntrySpace = dp;
    }

    public void setYEntrySpace(float dp) {
        yEntrySpace = dp;
    }

    public void setTextSize(float dp) {
        textSize = Math.max(6f, Math.min(24f, dp));
    }

    public LegendPosition getPosition() {
        return position;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public float getTextSize() {
        return textSize;
    }
}
