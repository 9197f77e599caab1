/*
 * Wraps one MPAndroidChart LineData. The constructor and setter keep the exact reference passed
 * in, so later changes to that LineData show through getLineData.
 */
package com.dallavan.trade.model;

import com.github.mikephil.charting.data.LineData;

public class SimpleKLine  {

    private LineData lineData;

    public SimpleKLine(LineData lineData) {
       this.lineData = lineData;
    }

    public LineData getLineData() {
        return lineData;
    }

    public void setLineData(LineData lineData) {
        this.lineData = lineData;
    }

}
