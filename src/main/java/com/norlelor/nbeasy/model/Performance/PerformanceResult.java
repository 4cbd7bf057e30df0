/*
 * Holds four immutable values for the periods minute, hour, day and week, used for both energy and
 * battery lifetime results.
 */
package com.norlelor.nbeasy.model.Performance;

import java.util.Arrays;

public class PerformanceResult {

	private final double resultPerMinute;
	private final double resultPerHour;
	private final double resultPerDay;
	private final double resultPerWeek;

	public PerformanceResult(double resultPerMinute, double resultPerHour, double resultPerDay, double resultPerWeek) {
		this.resultPerMinute = resultPerMinute;
		this.resultPerHour = resultPerHour;
		this.resultPerDay = resultPerDay;
		this.resultPerWeek = resultPerWeek;
	}

	public double getResultPerMinute() {
		return resultPerMinute;
	}

	public double getResultPerHour() {
		return resultPerHour;
	}

	public double getResultPerDay() {
		return resultPerDay;
	}

	public double getResultPerWeek() {
		return resultPerWeek;
	}

	/**
	 * Returns a new array on each call in minute, hour, day, week order; toString prints it, e.g.
	 * [1.0, 2.0, 3.0, 4.0].
	 */
	public double[] getAsArray() {
		return new double[] { resultPerMinute, resultPerHour, resultPerDay, resultPerWeek };
	}

	@Override
	public String toString() {
		return Arrays.toString(this.getAsArray());
	}
}
