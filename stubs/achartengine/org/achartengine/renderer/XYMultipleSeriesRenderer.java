/*
 * STAND-IN for the chart library org.achartengine (see ChartFactory): the chart's settings and its
 * series renderers. The settings are kept; the stand-in's chart screen shows the title and colours.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;

public class XYMultipleSeriesRenderer implements Serializable {
	private final ArrayList<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private String chartTitle = "", xTitle = "", yTitle = "", typefaceName;
	/**
	 * In achartengine these settings shape the drawn chart and can be read back; this stub only
	 * stores them, and nothing reads them apart from the chart title and series renderers.
	 */
	private float axisTitleTextSize, chartTitleTextSize, labelsTextSize, legendTextSize, pointSize, chartValuesTextSize;
	private int[] margins;
	private boolean displayChartValues;
	private int axesColor, labelsColor, xLabels, yLabels, typefaceStyle;
	private double xMin, xMax, yMin, yMax;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setTextTypeface(String name, int style) {
		typefaceName = name;
		typefaceStyle = style;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}
}
