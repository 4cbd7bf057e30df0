/*
 * Estimates a device's energy use over a period from three currents: a transmit current looked up
 * in a dBm-to-mA table when the object is built, a fixed receive current and a fixed deep-sleep
 * current. The constructor resolves the transmit power once and stores it with the transmit and
 * receive durations. calcConsumption then weights each current by how long it applies, prints the
 * formula and result to standard output, and returns the sum scaled by 3.6.
 */
package com.norlelor.nbeasy.model.Performance.Power;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PowerNBIoT {
    /**
     * Holds the looked-up current, not the dBm value passed to the constructor, so it is set only
     * after the table lookup succeeds.
     */
    private final double PTx; // [mA]
    /**
     * Durations are kept in milliseconds and converted to seconds only inside calcConsumption.
     */
    private final double txTimeMs;
    private final double rxTimeMs;
    private static final double currentConsumptionRX = 0.046; // [mA]
    private static final double currentConsumptionDeepSleep = 0.000003; // [mA]

    /**
     * Builds a new unmodifiable table on every call, keyed by whole dBm values from -40 to 23 in
     * steps of 1. The current rises slowly up to -8 dBm, then in steps of 0.0003 up to 3 dBm,
     * 0.0022 up to 13 dBm and 0.012 up to 23 dBm. Collectors.toMap throws IllegalStateException on
     * a repeated key, so adding a duplicate dBm entry would make every lookup throw.
     */
    private static Map<Double, Double> convertDBmTomAMap() {
        return Collections.unmodifiableMap(Stream.of(
                new AbstractMap.SimpleEntry<>(-40.0, 0.074),
                new AbstractMap.SimpleEntry<>(-39.0, 0.074030303),
                new AbstractMap.SimpleEntry<>(-38.0, 0.074060606),
                new AbstractMap.SimpleEntry<>(-37.0, 0.074090909),
                new AbstractMap.SimpleEntry<>(-36.0, 0.074121212),
                new AbstractMap.SimpleEntry<>(-35.0, 0.074131313),
                new AbstractMap.SimpleEntry<>(-34.0, 0.074151515),
                new AbstractMap.SimpleEntry<>(-33.0, 0.074181818),
                new AbstractMap.SimpleEntry<>(-32.0, 0.074212121),
                new AbstractMap.SimpleEntry<>(-31.0, 0.074242424),
                new AbstractMap.SimpleEntry<>(-30.0, 0.074272727),
                new AbstractMap.SimpleEntry<>(-29.0, 0.07430303),
                new AbstractMap.SimpleEntry<>(-28.0, 0.074333333),
                new AbstractMap.SimpleEntry<>(-27.0, 0.074363636),
                new AbstractMap.SimpleEntry<>(-26.0, 0.074393939),
                new AbstractMap.SimpleEntry<>(-25.0, 0.074424242),
                new AbstractMap.SimpleEntry<>(-24.0, 0.074454545),
                new AbstractMap.SimpleEntry<>(-23.0, 0.074484848),
                new AbstractMap.SimpleEntry<>(-22.0, 0.074515152),
                new AbstractMap.SimpleEntry<>(-21.0, 0.074545455),
                new AbstractMap.SimpleEntry<>(-20.0, 0.074575758),
                new AbstractMap.SimpleEntry<>(-19.0, 0.074606061),
                new AbstractMap.SimpleEntry<>(-18.0, 0.074636364),
                new AbstractMap.SimpleEntry<>(-17.0, 0.074666667),
                new AbstractMap.SimpleEntry<>(-16.0, 0.07469697),
                new AbstractMap.SimpleEntry<>(-15.0, 0.074727273),
                new AbstractMap.SimpleEntry<>(-14.0, 0.074757576),
                new AbstractMap.SimpleEntry<>(-13.0, 0.074787879),
                new AbstractMap.SimpleEntry<>(-12.0, 0.074818182),
                new AbstractMap.SimpleEntry<>(-11.0, 0.074848485),
                new AbstractMap.SimpleEntry<>(-10.0, 0.074878788),
                new AbstractMap.SimpleEntry<>(-9.0, 0.074909091),
                new AbstractMap.SimpleEntry<>(-8.0, 0.074939394),
                new AbstractMap.SimpleEntry<>(-7.0, 0.075),
                new AbstractMap.SimpleEntry<>(-6.0, 0.0753),
                new AbstractMap.SimpleEntry<>(-5.0, 0.0756),
                new AbstractMap.SimpleEntry<>(-4.0, 0.0759),
                new AbstractMap.SimpleEntry<>(-3.0, 0.0762),
                new AbstractMap.SimpleEntry<>(-2.0, 0.0765),
                new AbstractMap.SimpleEntry<>(-1.0, 0.0768),
                new AbstractMap.SimpleEntry<>(0.0, 0.0771),
                new AbstractMap.SimpleEntry<>(1.0, 0.0774),
                new AbstractMap.SimpleEntry<>(2.0, 0.0777),
                new AbstractMap.SimpleEntry<>(3.0, 0.078),
                new AbstractMap.SimpleEntry<>(4.0, 0.0802),
                new AbstractMap.SimpleEntry<>(5.0, 0.0824),
                new AbstractMap.SimpleEntry<>(6.0, 0.0846),
                new AbstractMap.SimpleEntry<>(7.0, 0.0868),
                new AbstractMap.SimpleEntry<>(8.0, 0.089),
                new AbstractMap.SimpleEntry<>(9.0, 0.0912),
                new AbstractMap.SimpleEntry<>(10.0, 0.0934),
                new AbstractMap.SimpleEntry<>(11.0, 0.0956),
                new AbstractMap.SimpleEntry<>(12.0, 0.0978),
                new AbstractMap.SimpleEntry<>(13.0, 0.1),
                new AbstractMap.SimpleEntry<>(14.0, 0.112),
                new AbstractMap.SimpleEntry<>(15.0, 0.124),
                new AbstractMap.SimpleEntry<>(16.0, 0.136),
                new AbstractMap.SimpleEntry<>(17.0, 0.148),
                new AbstractMap.SimpleEntry<>(18.0, 0.16),
                new AbstractMap.SimpleEntry<>(19.0, 0.172),
                new AbstractMap.SimpleEntry<>(20.0, 0.184),
                new AbstractMap.SimpleEntry<>(21.0, 0.196),
                new AbstractMap.SimpleEntry<>(22.0, 0.208),
                new AbstractMap.SimpleEntry<>(23.0, 0.22)) // The last entry should be max Pmax (usually 23dBm)
                .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));
    }

    /**
     * PTx must equal a table key exactly, because Double keys match through equals: 23.0 gives
     * 0.22, while 22.5 or -0.0 finds no entry, and unboxing the null result throws
     * NullPointerException.
     */
    public PowerNBIoT(double PTx, double txTimeMs, double rxTimeMs) {
        this.PTx = convertDBmTomAMap().get(PTx);
        this.txTimeMs = txTimeMs;
        this.rxTimeMs = rxTimeMs;
    }

    /**
     * timeInSeconds is the whole period, and deep sleep is charged for whatever remains after
     * transmit and receive time, so if those two exceed the period the sleep term turns negative.
     * Example: 23 dBm (0.22), tx 1000 ms, rx 2000 ms and 10 s give 3.6 * (0.22*1 + 0.046*2 +
     * 7*0.000003) = 3.6 * 0.312021 = 1.1232756.
     */
    public double calcConsumption(double timeInSeconds) {
        double txTimeS = this.txTimeMs/1000;
        double rxTimeS = this.rxTimeMs / 1000;
        // Printing happens on every call. The printed formula only mirrors the expression computed
        // below, so the two must be edited together to stay in step.
        System.out.println("\nPowerConsumptionCalculationNBIoT: "+timeInSeconds+" Seconds");
        System.out.println("Formula: 3.6 * ("+ PTx + " * "+ txTimeS +" + "+ currentConsumptionRX +" * "+rxTimeS+" +  ("+timeInSeconds + " - "+txTimeS + " - " + rxTimeS + ")  * "+currentConsumptionDeepSleep+")");
        double result = 3.6 * (PTx * txTimeS + currentConsumptionRX * rxTimeS + (timeInSeconds-txTimeS-rxTimeS) * currentConsumptionDeepSleep);
        System.out.println("Result: "+result);
        return result;
    }

}
