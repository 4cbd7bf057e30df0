/*
 * Estimates energy use over a period for a device that sends a given number of bytes at a given
 * data rate and otherwise draws a fixed base current. Everything is static: calcConsumption looks
 * up the transmit current for a whole dBm value in a table rebuilt on each call and derives the
 * transmit time from byte count and rate. It weights the remaining time with the base current,
 * prints the formula and result to standard output, and returns the sum scaled by 3.8.
 */
package com.norlelor.nbeasy.model.Performance.Power;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PowerUMTS {

    private static final double PTx = 0.565;
    /**
     * Base current, charged only for the part of the period not spent sending data.
     */
    private static final double currentConsumption = 0.0009;

    /**
     * Maps whole dBm values from -40 to 23 to a transmit current. The current is flat at 0.115
     * below 0 dBm and rises in equal steps from 0.135 at 0 dBm to 0.19 at 12 dBm. It then rises in
     * steps of 0.0225 up to 0.325 at 18 dBm and stays at 0.565 from 19 dBm on. A repeated key
     * makes Collectors.toMap throw IllegalStateException when the table is built.
     */
    private static Map<Double, Double> convertDBmTomAMap() {
        return Collections.unmodifiableMap(Stream.of(
                        new AbstractMap.SimpleEntry<>(-40.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-39.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-38.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-37.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-36.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-35.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-34.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-33.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-32.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-31.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-30.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-29.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-28.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-27.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-26.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-25.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-24.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-23.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-22.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-21.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-20.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-19.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-18.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-17.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-16.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-15.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-14.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-13.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-12.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-11.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-10.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-9.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-8.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-7.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-6.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-5.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-4.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-3.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-2.0, 0.115),
                        new AbstractMap.SimpleEntry<>(-1.0, 0.115),
                        new AbstractMap.SimpleEntry<>(0.0, 0.135),
                        new AbstractMap.SimpleEntry<>(1.0, 0.139583333),
                        new AbstractMap.SimpleEntry<>(2.0, 0.144166667),
                        new AbstractMap.SimpleEntry<>(3.0, 0.14875),
                        new AbstractMap.SimpleEntry<>(4.0, 0.153333333),
                        new AbstractMap.SimpleEntry<>(5.0, 0.157916667),
                        new AbstractMap.SimpleEntry<>(6.0, 0.1625),
                        new AbstractMap.SimpleEntry<>(7.0, 0.167083333),
                        new AbstractMap.SimpleEntry<>(8.0, 0.171666667),
                        new AbstractMap.SimpleEntry<>(9.0, 0.17625),
                        new AbstractMap.SimpleEntry<>(10.0, 0.180833333),
                        new AbstractMap.SimpleEntry<>(11.0, 0.185416667),
                        new AbstractMap.SimpleEntry<>(12.0, 0.19),
                        new AbstractMap.SimpleEntry<>(13.0, 0.2125),
                        new AbstractMap.SimpleEntry<>(14.0, 0.235),
                        new AbstractMap.SimpleEntry<>(15.0, 0.2575),
                        new AbstractMap.SimpleEntry<>(16.0, 0.28),
                        new AbstractMap.SimpleEntry<>(17.0, 0.3025),
                        new AbstractMap.SimpleEntry<>(18.0, 0.325),
                        new AbstractMap.SimpleEntry<>(19.0, 0.565),
                        new AbstractMap.SimpleEntry<>(20.0, 0.565),
                        new AbstractMap.SimpleEntry<>(21.0, 0.565),
                        new AbstractMap.SimpleEntry<>(22.0, 0.565),
                        new AbstractMap.SimpleEntry<>(23.0, 0.565)

                ) // The last entry should be max Pmax (usually 23dBm)
                .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));
    }

    /**
     * p_TX must match a key exactly (10.0, not 10.5); otherwise get returns null and unboxing
     * throws NullPointerException. Example: 10 dBm (0.180833333), 1000 bytes at 8000 and 60 s give
     * T_Data = 8000/8000 = 1, so the result is 3.8 * ((60 - 1) * 0.0009 + 1 * 0.180833333) = 3.8 *
     * 0.233933333 ≈ 0.8889467.
     */
    public static double calcConsumption(double p_TX, double time, double total_TX_bytes, double datarateBps) {
        double Current_Consumption_Tx = convertDBmTomAMap().get(p_TX);

        // Multiplying by 8 turns bytes into bits, so datarateBps is read as bits per second.
        // Because this is double division, a rate of 0 gives Infinity, or NaN for zero bytes,
        // rather than an exception.
        double T_Data = (total_TX_bytes * 8) / datarateBps;
        // Transmit current weighted by transmit time. The base current is charged only for time
        // minus T_Data, so a transfer longer than the period makes that term negative.
        double Current_Consumption_Data_TX = T_Data * Current_Consumption_Tx;

        System.out.println("\nPowerConsumptionCalculationUMTS: "+time+" Seconds");
        // The printed text mirrors the expression computed next and must be kept in step with it
        // by hand.
        System.out.println("Formula: 3.8 * (( "+time +" - "+ T_Data + " ) "+ " * "+currentConsumption + " + " + Current_Consumption_Data_TX );
        double result = 3.8 * ((time - T_Data) * currentConsumption + Current_Consumption_Data_TX);
        System.out.println("Result: "+result);
        return result;
    }


}
