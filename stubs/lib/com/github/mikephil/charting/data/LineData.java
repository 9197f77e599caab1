// Stands in for MPAndroidChart's com.github.mikephil.charting.data.LineData, the data of a line chart.
// The app only carries it (model/SimpleKLine), so it has no members.
package com.github.mikephil.charting.data;

public class LineData {
}
