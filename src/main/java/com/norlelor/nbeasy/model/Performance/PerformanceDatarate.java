/*
 * Supplies data rates in bits per second: NB-IoT's comes from measured bytes and transmit
 * milliseconds, while LTE, UMTS and GSM return fixed constants.
 */
package com.norlelor.nbeasy.model.Performance;

class PerformanceDatarate {

	static double datarateBpsNbIoT(double txTimeMs, double txBytes) {
		double value = ((txBytes * 8) / txTimeMs) * 1000;
		System.out.println("NB-IoT DATARATE: " + value + "(bytes: " + txBytes + ", time: " + txTimeMs + ")");
		return value;
	}

	static double datarateBpsLTE() {
		return 5E06;
	}

	static double datarateBpsUMTS() {
		return 5.76E06;
	}

	static double datarateBpsGSM() {
		return 9600.0;
	}
}
