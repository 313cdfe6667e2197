/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting.data.PieData), which no registry
 * serves. A pie's data: the x labels (slice names, by Entry x index) and its one data set.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : new ArrayList<String>(xVals);
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return Collections.unmodifiableList(xVals);
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public float getYValueSum() {
        return dataSet == null ? 0f : dataSet.getYValueSum();
    }
}
