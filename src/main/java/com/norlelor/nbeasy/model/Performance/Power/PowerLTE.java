/*
 * Estimates LTE energy over a period with the same formula as GSM, except that the transmit-phase
 * rate is looked up from transmit power in a fixed table rather than held constant.
 * calcConsumption builds that table and picks the entry for p_TX. It then derives transmit seconds
 * from bytes and data rate and weights them against the remaining seconds at currentConsumption.
 */
package com.norlelor.nbeasy.model.Performance.Power;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PowerLTE {

	private static final double currentConsumption = 1.4e-3;

	@SuppressWarnings("SameParameterValue")
	private static Map<Double, Double> convertDBmTomAMap() {
		return Collections.unmodifiableMap(Stream.of(
				new AbstractMap.SimpleEntry<>(-40.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-39.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-38.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-37.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-36.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-35.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-34.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-33.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-32.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-31.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-30.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-29.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-28.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-27.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-26.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-25.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-24.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-23.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-22.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-21.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-20.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-19.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-18.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-17.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-16.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-15.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-14.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-13.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-12.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-11.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-10.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-9.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-8.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-7.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-6.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-5.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-4.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-3.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-2.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(-1.0, 0.115 * 1.0),
				new AbstractMap.SimpleEntry<>(0.0, 0.2),
				new AbstractMap.SimpleEntry<>(1.0, 0.20375 * 1.0),
				new AbstractMap.SimpleEntry<>(2.0, 0.207500 * 1.0),
				new AbstractMap.SimpleEntry<>(3.0, 0.211250 * 1.0),
				new AbstractMap.SimpleEntry<>(4.0, 0.215000 * 1.0),
				new AbstractMap.SimpleEntry<>(5.0, 0.218750 * 1.0),
				new AbstractMap.SimpleEntry<>(6.0, 0.222500 * 1.0),
				new AbstractMap.SimpleEntry<>(7.0, 0.226250 * 1.0),
				new AbstractMap.SimpleEntry<>(8.0, 0.230000 * 1.0),
				new AbstractMap.SimpleEntry<>(9.0, 0.233750 * 1.0),
				new AbstractMap.SimpleEntry<>(10.0, 0.237500 * 1.0),
				new AbstractMap.SimpleEntry<>(11.0, 0.241250 * 1.0),
				new AbstractMap.SimpleEntry<>(12.0, 0.245 * 1.0),
				new AbstractMap.SimpleEntry<>(13.0, 0.265 * 1.0),
				new AbstractMap.SimpleEntry<>(14.0, 0.285 * 1.0),
				new AbstractMap.SimpleEntry<>(15.0, 0.305 * 1.0),
				new AbstractMap.SimpleEntry<>(16.0, 0.325 * 1.0),
				new AbstractMap.SimpleEntry<>(17.0, 0.345 * 1.0),
				new AbstractMap.SimpleEntry<>(18.0, 0.365 * 1.0),
				new AbstractMap.SimpleEntry<>(19.0, 0.54),
				new AbstractMap.SimpleEntry<>(20.0, 0.54),
				new AbstractMap.SimpleEntry<>(21.0, 0.54),
				new AbstractMap.SimpleEntry<>(22.0, 0.54),
				new AbstractMap.SimpleEntry<>(23.0, 0.54)
		).collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));
	}

	public static double calcConsumption(double p_TX, double time, double total_TX_bytes, double datarateBps) {

		// Lookup needs an exact Double key: 10.0 matches, but 10.5 or 24.0 returns null, and
		// unboxing that null throws NullPointerException.
		double Current_Consumption_Tx = convertDBmTomAMap().get(p_TX);

		// Transmit seconds are bytes times 8 bits divided by bits per second.
		double T_Data = (total_TX_bytes * 8) / datarateBps;

		double Current_Consumption_Data_TX = T_Data * Current_Consumption_Tx;

		System.out.println("\n" + "PowerConsumptionCalculationLTE: " + time + " Seconds");
		System.out.println("Formula: 3.8 * (( " + time + " - " + T_Data + " ) * " + currentConsumption + " + "
				+ Current_Consumption_Data_TX);
		// E.g. p_TX 10 and 625000 bytes at 5E06 bps give T_Data 1.0 s, and for 60 s the result is
		// 3.8 * (59 * 0.0014 + 0.2375) ≈ 1.216. If T_Data exceeds time, the first term turns
		// negative.
		double result = (3.8 * ((time - T_Data) * currentConsumption + Current_Consumption_Data_TX));
		System.out.println("Result: " + result);

		return result;
	}
}
