/*
 * Evaluates energy use per technology over one minute, hour, day and week from a single
 * measurement, packing the four values into a PerformanceResult in that order. NB-IoT delegates to
 * a PowerNBIoT instance built from transmit power and the transmit and receive times. LTE and UMTS
 * pass transmit power, byte count and their fixed data rate to static calculators, while GSM
 * passes only the byte count and its rate. Each method logs its result.
 */
package com.norlelor.nbeasy.model.Performance;

import com.norlelor.nbeasy.model.Performance.Power.PowerGSM;
import com.norlelor.nbeasy.model.Performance.Power.PowerLTE;
import com.norlelor.nbeasy.model.Performance.Power.PowerNBIoT;
import com.norlelor.nbeasy.model.Performance.Power.PowerUMTS;

class PerformancePower {

	private final double P_TX;
	private final double txTimeMs;
	private final double rxTimeMs;
	/**
	 * Measured bytes feed the LTE, UMTS and GSM estimates but not NB-IoT, whose calculator gets
	 * the times instead.
	 */
	private double total_TX_bytes;

	/**
	 * Period lengths in seconds are 60, 3600, 86400 and 604800, all well within int range.
	 */
	private static final int timeInSeconds_1minute = 60;
	private static final int timeInSeconds_1hour = 60 * 60;
	private static final int timeInSeconds_1day = 60 * 60 * 24;
	private static final int timeInSeconds_1week = 60 * 60 * 24 * 7;

	PerformancePower(double txPower, double txTimeMs, double rxTimeMs, double total_TX_bytes) {
		this.P_TX = txPower;
		this.txTimeMs = txTimeMs;
		this.rxTimeMs = rxTimeMs;
		this.total_TX_bytes = total_TX_bytes;
	}

	PerformanceResult powerConsumptionGSM() {
		// Arguments are positional, so they must stay in minute, hour, day, week order to match
		// PerformanceResult's getters and the battery functions fed from them.
		PerformanceResult powerConsumptionGSM = new PerformanceResult(
				PowerGSM.calcConsumption(timeInSeconds_1minute, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsGSM()),
				PowerGSM.calcConsumption(timeInSeconds_1hour, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsGSM()),
				PowerGSM.calcConsumption(timeInSeconds_1day, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsGSM()),
				PowerGSM.calcConsumption(timeInSeconds_1week, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsGSM()));

		System.out.println("Power GSM: " + powerConsumptionGSM);
		return powerConsumptionGSM;
	}

	PerformanceResult powerConsumptionNbIoT() {
		// One PowerNBIoT serves all four periods; only the period length changes between calls.
		PowerNBIoT powerNBIoT = new PowerNBIoT(this.P_TX, this.txTimeMs, this.rxTimeMs);

		PerformanceResult powerConsumptionNbIoT = new PerformanceResult(
				powerNBIoT.calcConsumption(timeInSeconds_1minute),
				powerNBIoT.calcConsumption(timeInSeconds_1hour),
				powerNBIoT.calcConsumption(timeInSeconds_1day),
				powerNBIoT.calcConsumption(timeInSeconds_1week)
		);

		System.out.println("Power NbIoT: " + powerConsumptionNbIoT);

		return powerConsumptionNbIoT;
	}

	PerformanceResult powerConsumptionUMTS() {
		// Rate and bytes are the same in all four calls, so only the period length changes the
		// result.
		PerformanceResult powerConsumptionUMTS = new PerformanceResult(
				PowerUMTS.calcConsumption(this.P_TX, timeInSeconds_1minute, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsUMTS()),
				PowerUMTS.calcConsumption(this.P_TX, timeInSeconds_1hour,this.total_TX_bytes,
						PerformanceDatarate.datarateBpsUMTS()),
				PowerUMTS.calcConsumption(this.P_TX, timeInSeconds_1day, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsUMTS()),
				PowerUMTS.calcConsumption(this.P_TX, timeInSeconds_1week, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsUMTS()));

		System.out.println("Power UMTS: " + powerConsumptionUMTS);
		return powerConsumptionUMTS;
	}

	PerformanceResult powerConsumptionLTE() {
		PerformanceResult powerConsumptionLTE = new PerformanceResult(
				PowerLTE.calcConsumption(this.P_TX, timeInSeconds_1minute, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsLTE()),
				PowerLTE.calcConsumption(this.P_TX, timeInSeconds_1hour, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsLTE()),
				PowerLTE.calcConsumption(this.P_TX, timeInSeconds_1day, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsLTE()),
				PowerLTE.calcConsumption(this.P_TX, timeInSeconds_1week, this.total_TX_bytes,
						PerformanceDatarate.datarateBpsLTE()));

		System.out.println("Power LTE: " + powerConsumptionLTE);
		return powerConsumptionLTE;
	}
}
