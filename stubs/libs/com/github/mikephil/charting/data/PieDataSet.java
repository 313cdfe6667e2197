/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting.data.PieDataSet), which no
 * registry serves. The slices of a pie (its entries), their colours (entry i gets colour
 * i modulo the number of colours), the gap between slices (in degrees) and the room kept around
 * the pie for a selected slice (in dp). The getters let the chart and tests read what was set.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<Entry> yVals;
    private List<Integer> colors;
    private float sliceSpace = 0f;
    private float selectionShift = 12f;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : new ArrayList<Entry>(yVals);
        this.colors = new ArrayList<Integer>();
        this.colors.add(Color.rgb(120, 144, 156));
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = Math.max(0f, Math.min(45f, degrees));
    }

    public void setSelectionShift(float dp) {
        selectionShift = Math.max(0f, dp);
    }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) {
            this.colors = new ArrayList<Integer>(colors);
        }
    }

    public List<Entry> getYVals() {
        return Collections.unmodifiableList(yVals);
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : yVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }
}
