/*
 * STAND-IN for the chart library's chart screen (see ChartFactory). A plain screen that lists the
 * chart's title and, in each series' colour, its title and points (date and value) as text.
 */
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// achartengine's chart screen draws the chart it is handed; this stub only turns the
		// dataset and renderer from the extras into text views, so a chart's look is never
		// checked.
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) getIntent().getSerializableExtra(ChartFactory.RENDERER);
		String format = getIntent().getStringExtra(ChartFactory.FORMAT);
		DateFormat dateFormat = format == null ? android.text.format.DateFormat.getDateFormat(this) : new SimpleDateFormat(format);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(renderer.getChartTitle());
		layout.addView(title);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			TimeSeries series = dataset.getSeriesAt(i);
			StringBuilder text = new StringBuilder(series.getTitle());
			for (int k = 0; k < series.getItemCount(); k++)
				text.append('\n').append(dateFormat.format(series.getX(k))).append("  ").append(series.getY(k));
			TextView view = new TextView(this);
			view.setText(text);
			if (i < renderer.getSeriesRendererCount())
				view.setTextColor(renderer.getSeriesRendererAt(i).getColor());
			layout.addView(view);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}
}
