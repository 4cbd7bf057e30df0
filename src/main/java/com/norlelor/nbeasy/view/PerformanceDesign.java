/*
 * Turns performance figures into display strings and bar widths and hands them to the controller.
 * Each public setter gathers its values (LTE, UMTS, GSM, NB-IoT order for energy and data rate),
 * scales them with valuesToBarWidths so the largest is 500, formats each value, then posts the
 * controller update through Platform.runLater so it runs on the JavaFX application thread.
 * maxValueIdx is shared by the width scaling and the percent conversion, so every value array must
 * be non-empty.
 */
package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Performance.PerformanceResult;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;

import javafx.application.Platform;

public class PerformanceDesign {
	private Controller controller;
	
	public PerformanceDesign(Controller controller) {
		this.controller = controller;
	}
	
	/**
	 * Each value from getAsArray is treated as years and formatted by timeToString into years,
	 * days or hours.
	 */
	public void setBatteryLifetimeNbIoT(PerformanceResult value) {
		double []widths = valuesToBarWidths(value.getAsArray());
		double []values = value.getAsArray();
		String []valueStrings = new String[values.length];
		
		for (int i=0; i<values.length; ++i) {
			valueStrings[i] = timeToString(values[i]);
		}
		
		System.out.println("BATTERY: " + Arrays.toString(valueStrings));
		Platform.runLater(() -> controller.setNbIoTBatteryLifeValuesAndWidths(valueStrings, widths));
    }
	
	public void setEnergyConsumption(PerformanceResult powerLTE, PerformanceResult powerUMTS, PerformanceResult powerGSM, PerformanceResult powerNbIot) {
		double []values =  {
				powerLTE.getResultPerWeek(),
				powerUMTS.getResultPerWeek(),
				powerGSM.getResultPerWeek(),
				powerNbIot.getResultPerWeek(),
		};
		
		// Percentages are relative to the largest weekly value, not to a total: weekly values {2,
		// 4, 1, 4} give "50.00 %", "100.00 %", "25.00 %", "100.00 %".
		String []valueStrings = arrayToPercent(values);
		
		double []widths = valuesToBarWidths(values);
		Platform.runLater(() -> controller.setEnergyConsumptionValuesAndWidths(valueStrings, widths));
	}
	
	public void setDatarate(double lteValue, double umtsValue, double gsmValue, double nbValue) {
		double[] values = {
			lteValue,
			umtsValue,
			gsmValue,
			nbValue	
		};
		
		double []widths = valuesToBarWidths(values);
		
		String[] valueStrings = new String[values.length];
		for (int i=0; i<values.length; ++i) {
			valueStrings[i] = datarateToString(values[i]);
		}
		Platform.runLater(() -> controller.setDatarateValuesAndWidths(valueStrings, widths));
	}
	
	public void setLatency(Duration duration) {
		System.out.println("setLatency(" + duration.toString() + "): sec=" + duration.getSeconds() + ", nano=" + duration.getNano());
		DecimalFormat df = new DecimalFormat("#.00");
		// Seconds and nanoseconds are merged into fractional seconds: 1 s plus 250,000,000 ns
		// gives 1.25, shown as "1.25 s". The "#.00" pattern drops a leading zero, so 0.5 s shows
		// as ".50 s".
		double latency = (duration.getSeconds()*1000000000L + duration.getNano()) / 1000000000.0d;
		
		Platform.runLater(() -> controller.setTextUploadToCloudValueLabel(df.format(latency) + " s"));
		
	}
	
	private String []arrayToPercent(double[] values) {
		final double maxValue = values[maxValueIdx(values)];
		
		String []percents = new String[values.length];
		DecimalFormat df = new DecimalFormat("0.00");
		
		for (int idx=0; idx<values.length; ++idx) {
			percents[idx] = df.format(values[idx]*100.0d/maxValue) + " %";
		}
		
		return percents;
	}
	
	private double []valuesToBarWidths(double[] value) {
		final int maxIdx = maxValueIdx(value);
		
		double maxValue = value[maxIdx];

		double []result = new double[value.length];
		
		// scale so that the largest value fills 500 px
		for (int idx=0; idx<value.length; ++idx) {
			// Values {2, 4, 1} become widths {250, 500, 125}.
			result[idx] = (500*value[idx]) / maxValue;
		}
		
		return result;
	}
	
	private String datarateToString(double bps) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Thresholds are strict, so exactly 1,000,000 bps shows as "1000.00 Kbps" and exactly 1000
		// bps as "1000.00 bps", while 1,500,000 shows as "1.50 Mbps".
		if (bps > 1000000) {
			double mbps = bps / 1000000.0d; 
			return df.format(mbps) + " Mbps";
		} else if (bps > 1000) {
			double kbps = bps / 1000.0d; 
			return df.format(kbps) + " Kbps";
		} else {
			return df.format(bps) + " bps";
		}
	}
	
	private String timeToString(double years) {
		DecimalFormat df = new DecimalFormat("#.0");
		// A year counts as 365 days: 0.5 years gives "182.5" days, and 0.002 years is under one
		// day, so it becomes 17.52 hours, shown as "17.5".
		if (years > 1) {
			return df.format(years) + " " + controller.getLanguage("string.years");
		} else if (years*365.0d > 1) {
			double days = years*365.0d; 
			return df.format(days) + " " + controller.getLanguage("string.days");
		} else {
			double hours = years*365.0d*24.0d; 
			return df.format(hours) + " " + controller.getLanguage("string.hours");
		}
	}

	/**
	 * Returns the first index holding the largest value, so ties keep the earliest position.
	 */
	private static int maxValueIdx(double[] values) {
		double max = values[0];
		int maxIdx = 0;
		
		for (int idx=0; idx<values.length; ++idx) {
			if (values[idx] > max) {
				max = values[idx];
				maxIdx = idx;
			}
		}
			
		return maxIdx;
	}
}
