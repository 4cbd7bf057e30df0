/*
 * Turns two snapshots of cell counters, taken before and after a transmission, into measured
 * deltas and passes them to the power, battery and data-rate helpers. The constructor reads
 * transmit time, receive time and transmitted bytes from both maps, plus transmit power from the
 * later map. Only when all seven entries are present does it store the deltas and set
 * isInitialized. The battery getter, the NB-IoT rate getter and each power getter check that flag
 * first, returning null or 0 without it.
 */
package com.norlelor.nbeasy.model.Performance;

import com.norlelor.nbeasy.model.CellInfo.CellInfo;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;

public class Performance {

	/**
	 * Taken from the after-transmission map only, so it is a level, not a delta.
	 */
	private double P_TX;
	private double T_Tx;
	private double T_Rx;
	private double total_TX_bytes;

	/**
	 * Stays false when any counter is missing, which makes the guarded getters return null or 0
	 * instead of computing from zeroed fields.
	 */
	private boolean isInitialized = false;

	public Performance(CellInfoMap beforeTx, CellInfoMap afterTx) {

		CellInfo txTimeBefore = beforeTx.get(CellInfoType.TX_TIME);
		CellInfo rxTimeBefore = beforeTx.get(CellInfoType.RX_TIME);
		CellInfo totalTXbytesBefore = beforeTx.get(CellInfoType.TX_BYTES);
		CellInfo txTimeAfter = afterTx.get(CellInfoType.TX_TIME);
		CellInfo rxTimeAfter = afterTx.get(CellInfoType.RX_TIME);
		CellInfo totalTXbytesAfter = afterTx.get(CellInfoType.TX_BYTES);

		CellInfo txPower = afterTx.get(CellInfoType.TX_POWER);

		if (txTimeBefore == null || rxTimeBefore == null || txTimeAfter == null || rxTimeAfter == null || txPower == null
				|| totalTXbytesBefore == null || totalTXbytesAfter == null) {
			return;
		}

		// T_Tx and T_Rx first hold the before values and are overwritten with after minus before
		// below, so these reads must come first; e.g. 1500 before and 1900 after gives 400.
		T_Tx = txTimeBefore.getLong();
		System.out.println("T_TX before TX: " + T_Tx);
		T_Rx = rxTimeBefore.getLong();
		System.out.println("T_RX before TX: " + T_Rx);
		P_TX = txPower.getLong();
		System.out.println("P_TX: " + P_TX);
		T_Tx = txTimeAfter.getLong() - T_Tx; //ms
		System.out.println("T_TX diff: " + T_Tx);
		T_Rx = rxTimeAfter.getLong() - T_Rx; //ms
		System.out.println("T_RX diff: " + T_Rx);
		total_TX_bytes = totalTXbytesAfter.getLong() - totalTXbytesBefore.getLong();

		this.isInitialized = true;
	}

	public PerformanceResult getBatteryLifetimeNbIoT() {
		if (!this.isInitialized) {
			return null;
		}
		// Each period's NB-IoT energy is passed to the matching per-period lifetime function, so
		// the minute value feeds the minute lifetime and so on.
		PerformanceResult powerNb = getPowerConsumptionNbIot();
		PerformanceResult battery = new PerformanceResult(
				PerformanceBattery.lifetimeInYearsPerMin(powerNb.getResultPerMinute()),
				PerformanceBattery.lifetimeInYearsPerHour(powerNb.getResultPerHour()),
				PerformanceBattery.lifetimeInYearsPerDay(powerNb.getResultPerDay()),
				PerformanceBattery.lifetimeInYearsPerWeek(powerNb.getResultPerWeek()));
		System.out.println("Battery Nb-IoT: " + battery);
		return battery;
	}

	public PerformanceResult getPowerConsumptionNbIot() {
		if (!this.isInitialized) {
			return null;
		}
		return new PerformancePower(P_TX, T_Tx, T_Rx, total_TX_bytes).powerConsumptionNbIoT();
	}

	public PerformanceResult getPowerConsumptionGSM() {
		if (!this.isInitialized) {
			return null;
		}
		return new PerformancePower(P_TX, T_Tx, T_Rx, total_TX_bytes).powerConsumptionGSM();
	}

	public PerformanceResult getPowerConsumptionUMTS() {
		if (!this.isInitialized) {
			return null;
		}
		return new PerformancePower(P_TX, T_Tx, T_Rx, total_TX_bytes).powerConsumptionUMTS();
	}

	public PerformanceResult getPowerConsumptionLTE() {
		if (!this.isInitialized) {
			return null;
		}
		return new PerformancePower(P_TX, T_Tx, T_Rx, total_TX_bytes).powerConsumptionLTE();
	}

	public double getDatarateNbIoT() {
		if (!this.isInitialized) {
			return 0;
		}
		return PerformanceDatarate.datarateBpsNbIoT(T_Tx, this.total_TX_bytes);
	}

	public double getDatarateLTE() {
		return PerformanceDatarate.datarateBpsLTE();
	}

	public double getDatarateUMTS() {
		return PerformanceDatarate.datarateBpsUMTS();
	}

	public double getDatarateGSM() {
		return PerformanceDatarate.datarateBpsGSM();
	}

	public boolean isInitialized() {
		return isInitialized;
	}
}
