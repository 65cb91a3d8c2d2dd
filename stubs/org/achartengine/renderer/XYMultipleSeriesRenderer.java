// Stand-in for AChartEngine's XYMultipleSeriesRenderer (not served here): the settings of an XY
// chart with one X axis and several Y scales (indexed per scale), kept as set. No chart view is
// drawn here.
package org.achartengine.renderer;

import android.graphics.Paint;

/**
 * This stub only stores the settings and has no getters, so nothing can read them back.
 * AChartEngine's renderer extends DefaultRenderer and has getters that the chart reads when it
 * draws.
 */
public class XYMultipleSeriesRenderer {
    private final int scales;
    private int xAxisColor;
    private int xLabelsColor;
    private final int[] yAxisColor;
    private final int[] yLabelsColor;
    private final double[] yAxisMin;
    private final double[] yAxisMax;
    private final String[] yTitle;
    private final Paint.Align[] yAxisAlign;
    private final Paint.Align[] yLabelsAlign;
    private double xAxisMin;
    private float axesWidth = 1;
    private String xTitle = "";
    private int xLabels = 5;
    private int yLabels = 5;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private boolean showGrid;
    private float xLabelsPadding;
    private float yLabelsPadding;
    private float labelsTextSize = 10;
    private float axisTitleTextSize = 12;
    private boolean showLegend = true;
    private boolean antialiasing = true;
    private boolean zoomButtonsVisible;
    private int[] margins = {20, 30, 10, 20};
    private boolean applyBackgroundColor;
    private int marginsColor;
    private int backgroundColor;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        scales = scaleNumber;
        yAxisColor = new int[scaleNumber];
        yLabelsColor = new int[scaleNumber];
        // Y bounds that are never set stay 0 in this stub. AChartEngine starts them at a not-set
        // marker, and the chart then takes the range from the series data.
        yAxisMin = new double[scaleNumber];
        yAxisMax = new double[scaleNumber];
        yTitle = new String[scaleNumber];
        yAxisAlign = new Paint.Align[scaleNumber];
        yLabelsAlign = new Paint.Align[scaleNumber];
        for (int i = 0; i < scaleNumber; i++) {
            yTitle[i] = "";
            yAxisAlign[i] = Paint.Align.LEFT;
            yLabelsAlign[i] = Paint.Align.CENTER;
        }
    }

    public int getScalesCount() {
        return scales;
    }

    public void setXAxisColor(int color) {
        xAxisColor = color;
    }

    public void setYAxisColor(int color, int scale) {
        yAxisColor[scale] = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor[scale] = color;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setYAxisMin(double min, int scale) {
        yAxisMin[scale] = min;
    }

    public void setYAxisMax(double max, int scale) {
        yAxisMax[scale] = max;
    }

    public void setAxesWidth(float width) {
        axesWidth = width;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title, int scale) {
        yTitle[scale] = title;
    }

    public void setXLabels(int labels) {
        xLabels = labels;
    }

    public void setYLabels(int labels) {
        yLabels = labels;
    }

    public void setYLabelsAlign(Paint.Align align) {
        setYLabelsAlign(align, 0);
    }

    public void setYLabelsAlign(Paint.Align align, int scale) {
        yLabelsAlign[scale] = align;
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
        yAxisAlign[scale] = align;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomXEnabled = enabledX;
        zoomYEnabled = enabledY;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setXLabelsPadding(float padding) {
        xLabelsPadding = padding;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public void setAxisTitleTextSize(float textSize) {
        axisTitleTextSize = textSize;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    /** Top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
