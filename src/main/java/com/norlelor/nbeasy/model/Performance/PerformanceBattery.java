/*
 * Converts energy used per minute, hour, day or week into battery lifetime in years. It divides
 * the fixed capacity by that amount times the number of such periods in a year, logging each
 * formula.
 */
package com.norlelor.nbeasy.model.Performance;

class PerformanceBattery {

	private static final double capacityWs = 6480.0;

	static double lifetimeInYearsPerMin(double powerWsPerMinute) {
		System.out.println("\n" + "LifetimeInYearsPerMin");
		System.out.println("Formula: " + capacityWs + " /  ( " + powerWsPerMinute + " * " + 60 * 24 * 365 + ")");
		// Example: 0.01 per minute gives 6480 / (0.01 * 525600) ≈ 1.23 years; zero energy yields
		// Infinity.
		double result = capacityWs / (powerWsPerMinute * (60 * 24 * 365));
		System.out.println("Result: " + result);

		return result;
	}

	static double lifetimeInYearsPerHour(double powerWsPerHour) {
		System.out.println("\n" + "lifetimeInYearsPerHour");
		System.out.println("Formula: " + capacityWs + " /  ( " + powerWsPerHour + " * " + 24 * 365 + ")");
		double result = capacityWs / (powerWsPerHour * (24 * 365));
		System.out.println("Result: " + result);

		return result;
	}

	static double lifetimeInYearsPerDay(double powerWsPerDay) {
		System.out.println("\n" + "lifetimeInYearsPerDay");
		System.out.println("Formula: " + capacityWs + " /  ( " + powerWsPerDay + " * " + 365 + ")");
		double result = capacityWs / (powerWsPerDay * 365);
		System.out.println("Result: " + result);

		return result;
	}

	static double lifetimeInYearsPerWeek(double powerWsPerWeek) {
		System.out.println("\n" + "lifetimeInYearsPerWeek");
		System.out.println("Formula: " + capacityWs + " /  ( " + powerWsPerWeek + " * " + 52 + ")");
		// A year is counted as 52 weeks here, not 365 / 7.
		double result = capacityWs / (powerWsPerWeek * 52);
		System.out.println("Result: " + result);

		return result;
	}
}
