/*
 * Builds an achartengine time-chart intent plotting money report rows as three lines: incoming,
 * expenses and rest per GroupDate. execute loads the report, derives a min and max from arrays and
 * styles a renderer. It then returns an intent built from getDataset and getDemoRenderer.
 * getDataset reloads the report into three TimeSeries and records the y range in the yMin and yMax
 * fields. getDemoRenderer styles three series in matching order and applies that range, so it must
 * run after getDataset.
 */
package co.branetec.tradeaccounting.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.activities.lists.adapters.async_loaders.ListAdapterAsyncLoaderReportMoneyByDate;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SalesComparisonChart extends AbstractDemoChart {
	
	/**
	 * Reassigned by both execute and getDataset, so the loader from the last call is the one kept.
	 */
	private ListAdapterAsyncLoaderReportMoneyByDate reportData;
  
	/**
	 * Y range written by getDataset and read when execute builds the renderer; both start at 0, so
	 * the axis always includes zero.
	 */
	private double yMin = 0, yMax = 0;
	
	@Override
	public String getName() {
		return "Sales comparison";
	}
  
	@Override
	public String getDesc() {
		return "Monthly sales advance for 2 years (line and area charts)";
	}
  
	private static final int SERIES_NR = 3;
	
	/**
	 * Series order is Incoming, Expences, Rest, which must match the order of series renderers in
	 * getDemoRenderer because they are paired by index.
	 */
	private XYMultipleSeriesDataset getDataset(Context context) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); 
		reportData = new ListAdapterAsyncLoaderReportMoneyByDate(null, null, null, null, null);
		reportData.open(context);
		
		int nr = reportData.listItems.size();
		// Reset on each call, so a previous chart's range does not carry over.
		yMin = 0;
		yMax = 0;
		
		TimeSeries series = new TimeSeries(context.getString(R.string.txtIncoming));
		for (int k = 0; k < nr; k++) {
			series.add(reportData.listItems.get(k).GroupDate, reportData.listItems.get(k).Incoming);
			// yMax covers all three series, while yMin is lowered only by Rest. For example, Rest
			// values 50 and -20 give yMin -20, and an Incoming of 300 gives yMax 300.
			if (yMax < reportData.listItems.get(k).Incoming) {
				yMax = reportData.listItems.get(k).Incoming;
			}
		}
		dataset.addSeries(series);
		series = new TimeSeries(context.getString(R.string.txtExpences));
		for (int k = 0; k < nr; k++) {
			series.add(reportData.listItems.get(k).GroupDate, reportData.listItems.get(k).Expences);
			if (yMax < reportData.listItems.get(k).Expences) {
				yMax = reportData.listItems.get(k).Expences;
			}
		}
		dataset.addSeries(series);
		series = new TimeSeries(context.getString(R.string.txtRest));
		for (int k = 0; k < nr; k++) {
			series.add(reportData.listItems.get(k).GroupDate, reportData.listItems.get(k).Rest);
			if (yMax < reportData.listItems.get(k).Rest) {
				yMax = reportData.listItems.get(k).Rest;
			}
			if (yMin > reportData.listItems.get(k).Rest) {
				yMin = reportData.listItems.get(k).Rest;
			}
		}
		dataset.addSeries(series);
		return dataset;
	}
	
	/**
	 * Adds three series renderers, green, red and cyan, for Incoming, Expences and Rest in that
	 * order; the cyan Rest line is drawn thicker at 2.5.
	 */
	private XYMultipleSeriesRenderer getDemoRenderer(Context context, double yMin, double yMax) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(10);
		renderer.setLegendTextSize(15);
		renderer.setPointSize(5f);
		renderer.setMargins(new int[] {20, 30, 15, 0});
		renderer.setDisplayChartValues(true);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.GREEN);
		r.setPointStyle(PointStyle.POINT);
		r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		r = new XYSeriesRenderer();
		r.setPointStyle(PointStyle.POINT);
		r.setColor(Color.RED);
		r.setFillPoints(true);
		renderer.addSeriesRenderer(r);
		r = new XYSeriesRenderer();
		r.setPointStyle(PointStyle.POINT);
		r.setColor(Color.CYAN);
		r.setFillPoints(true);
		r.setLineWidth(2.5f);
		renderer.addSeriesRenderer(r);
		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.LTGRAY);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		 
		renderer.setChartTitle(context.getString(R.string.mnuMoneyByDateChart));
		// The later call overrides the title size of 20 set above, so the title is drawn at 16.
		renderer.setChartTitleTextSize(16);
		return renderer;
	}
	
	@Override
	public Intent execute(Context context) {

		reportData = new ListAdapterAsyncLoaderReportMoneyByDate(null, null, null, null, null);
		reportData.open(context);
		
		// Both arrays hold one value per report row, filled in the loop below.
		double[] incoming = new double[reportData.listItems.size()], 
				 expences = new double[reportData.listItems.size()];
		
		double minRest = 0, maxRest = 0;
		
		for (int k = 0; k < reportData.listItems.size(); k++) {
			ListAdapterAsyncLoaderReportMoneyByDate.DataItem reportItem = reportData.listItems.get(k);
			incoming[k] = reportItem.Incoming;
			expences[k] = reportItem.Expences;
			if (incoming[k] > maxRest) {
				maxRest = incoming[k];
			}
			if (expences[k] > maxRest) {
				maxRest = expences[k];
			}
		}
		
		String[] titles = new String[] { "Incomings", "Expences", "Rest On Date" };
		
		List<double[]> values = new ArrayList<double[]>();
		values.add(incoming);
		values.add(expences);
		
		// values.get(0) is the incoming array, so length equals the number of report rows and v
		// lines up with them.
		int length = values.get(0).length;
		double[] v = new double[length];
		
		for (int i = 0; i < length; i++) {
			ListAdapterAsyncLoaderReportMoneyByDate.DataItem reportItem = reportData.listItems.get(i);
			v[i] = reportItem.Rest;
			if (v[i] > maxRest) {
				maxRest = v[i];
			}
			if (v[i] < minRest) {
				minRest = v[i];
			}		
		}
		values.add(v);
		
		int[] colors = new int[] { Color.GREEN, Color.RED, Color.CYAN };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		
		// The x bounds passed are 0.5 and row count plus 0.5, so 12 rows give 0.5 to 12.5. The y
		// bounds run from minRest to maxRest plus 10 percent, so a maximum of 200 gives 220.
		setChartSettings(renderer, "Monthly sales in the last 2 years", "Month", "Units sold",
				0.5, reportData.listItems.size() + .5, minRest, maxRest * 1.1, Color.GRAY, Color.LTGRAY);
		
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setDisplayChartValues(true);
		
		renderer.setChartTitleTextSize(20);
	    renderer.setTextTypeface("sans_serif", Typeface.BOLD);
	    renderer.setChartValuesTextSize(10);
	    renderer.setLabelsTextSize(14);
	    renderer.setAxisTitleTextSize(15);
	    renderer.setLegendTextSize(15);
	    
		length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			// Only the last series renderer gets line width 2.5.
			if (i == length - 1) {
				r.setLineWidth(2.5f);
			}
		}
				
		// Java evaluates arguments left to right, so getDataset reloads the report and sets yMin
		// and yMax before getDemoRenderer reads them. The upper bound again gets 10 percent
		// headroom.
		return ChartFactory.getTimeChartIntent(context, getDataset(context), getDemoRenderer(context, yMin, yMax * 1.1), null);
	}
}
