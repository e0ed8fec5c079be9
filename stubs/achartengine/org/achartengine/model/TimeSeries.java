/* STAND-IN for the chart library org.achartengine (see ChartFactory): a titled series of dated values. */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TimeSeries implements Serializable {
	private final String title;
	private final ArrayList<Date> xs = new ArrayList<Date>();
	private final ArrayList<Double> ys = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(Date x, double y) {
		xs.add(x);
		ys.add(y);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return xs.size();
	}

	public Date getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
