package com.linkedin.performance.callgraph;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Histogram graph: categories on the x axis, a label for the y axis and named series of values,
 * kept in the order they were added.
 */
public class HistogramData implements GraphData {
	private String type = GRAPH_HISTOGRAM;
	private List<String> xAxis = null;
	private String yAxis = null;
	/**
	 * A LinkedHashMap keeps the series in the order they were added. Adding a name again replaces
	 * its values but keeps its first position.
	 */
	private Map<String, List<String>> series = new LinkedHashMap<String, List<String>>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getxAxis() {
		return xAxis;
	}

	public void setxAxis(List<String> xAxis) {
		this.xAxis = xAxis;
	}

	public String getyAxis() {
		return yAxis;
	}

	public void setyAxis(String yAxis) {
		this.yAxis = yAxis;
	}

	/**
	 * Returns the held map itself, so changes made by the caller show up here.
	 */
	public Map<String, List<String>> getSeries() {
		return series;
	}

	public void addSeries(String name, List<String> values) {
		series.put(name, values);
	}
}
