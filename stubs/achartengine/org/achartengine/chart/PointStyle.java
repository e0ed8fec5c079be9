/* STAND-IN for the chart library org.achartengine (see ChartFactory): the point style called. */
package org.achartengine.chart;

public enum PointStyle {
	POINT
}
