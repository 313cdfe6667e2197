/*
 * Stand-in for MPAndroidChart 1.x
 * (com.github.mikephil.charting.interfaces.OnChartValueSelectedListener), which no registry
 * serves. The app sets one on its chart; the stand-in PieChart never calls it, as touches select
 * nothing.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
