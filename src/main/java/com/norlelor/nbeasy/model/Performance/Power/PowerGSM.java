/*
 * Estimates GSM energy over a period as 3.8 times the sum of transmit seconds at
 * currentConsumptionConnected and the remaining seconds at currentConsumption.
 */
package com.norlelor.nbeasy.model.Performance.Power;

public class PowerGSM {

	private static double currentConsumptionConnected = 250e-3;
	private static double currentConsumption = 4.7e-3;

	public static double calcConsumption(double time, double total_TX_bytes, double datarateBps) {

		double Current_Consumption_Tx = currentConsumptionConnected;
		double T_Data = (total_TX_bytes * 8) / datarateBps;

		double Current_Consumption_Data_TX = T_Data * Current_Consumption_Tx;

		System.out.println("\n" + "PowerConsumptionCalculationGSM: " + time + " Seconds");
		System.out.println("Formula: 3.8 * (( " + time + " - " + T_Data + " ) * " + currentConsumption + " + "
				+ Current_Consumption_Data_TX);
		// E.g. 1200 bytes at 9600 bps give T_Data 1.0 s, and for 60 s the result is 3.8 * (59 *
		// 0.0047 + 0.25) ≈ 2.004.
		double result = (3.8 * ((time - T_Data) * currentConsumption + Current_Consumption_Data_TX));
		System.out.println("Result: " + result);

		return result;
	}
}
