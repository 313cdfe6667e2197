/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting.data.Entry), which no registry
 * serves. One value of a chart and the index of its x label (for a pie: one slice and its name).
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry{xIndex=" + xIndex + ", val=" + val + "}";
    }
}
