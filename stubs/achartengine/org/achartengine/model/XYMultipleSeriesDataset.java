/* STAND-IN for the chart library org.achartengine (see ChartFactory): the series of one chart. */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

public class XYMultipleSeriesDataset implements Serializable {
	private final ArrayList<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
