/*
 * Stand-in for MPAndroidChart 1.x
 * (com.github.mikephil.charting.interfaces.OnChartValueSelectedListener), which no registry
 * serves. The stand-in PieChart calls it when a tap selects a slice, or selects nothing.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
