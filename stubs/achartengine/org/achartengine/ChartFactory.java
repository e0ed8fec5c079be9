/*
 * STAND-IN for the chart library org.achartengine, which no registry here serves. Only the members
 * the app calls. The time chart intent opens GraphicalActivity, the stand-in's own plain chart
 * screen, holding the dataset and the renderer; nothing is drawn.
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static final String DATASET = "dataset";
	public static final String RENDERER = "renderer";
	public static final String FORMAT = "format";

	public static Intent getTimeChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(DATASET, dataset);
		intent.putExtra(RENDERER, renderer);
		intent.putExtra(FORMAT, format);
		return intent;
	}
}
