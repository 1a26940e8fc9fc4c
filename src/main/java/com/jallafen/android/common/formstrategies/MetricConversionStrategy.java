/*
 * Turns stored measurements into display text, and display input back into stored units, choosing
 * metric or imperial from the current user's setting. Weights are stored in pounds and distances
 * in feet. The unit string passed with a distance names the display unit, not the unit of the
 * stored value. With no current user the choosing methods fall back to imperial.
 */
package com.jallafen.android.common.formstrategies;

import com.jallafen.android.common.models.User;

import java.text.DecimalFormat;

public class MetricConversionStrategy {
	
	/**
	 * Pounds per kilogram: pounds are divided by it for kg display, and kg input is multiplied by
	 * it back to pounds.
	 */
	private static final Double ConversionStrategy_PoundsInAKg = 2.20462262;
	public static final Double ConversionStrategy_MInFt = 0.3048;
	public static final Double ConversionStrategy_KmInFt = 0.0003048;
	public static final Double ConversionStrategy_YdInFt = 0.333333;
	public static final Double ConversionStrategy_MiInFt = 0.000189394;

    public static final Double ConversionStrategy_FtInM = 3.28084;
    public static final Double ConversionStrategy_FtInKm = 3280.84;
    public static final Double ConversionStrategy_FtInYd = 3.0;
    public static final Double ConversionStrategy_FtInMi = 5280.0;

	
	public static String displayWeightValue(Double valueInPounds) {
		if (usesMetric()) {
			return displayWeightValueMetric(valueInPounds);
		} else {
			return displayWeightValueImperial(valueInPounds);
		}
	}
	
	public static String displayWeightValueMetric(Double valueInPounds) {
		// For example, 100 lb gives 45.359..., shown as 45.36, because the pattern keeps at most
		// two decimals.
		Double convertedValue = valueInPounds / ConversionStrategy_PoundsInAKg;
		return new DecimalFormat("##.##").format(convertedValue);
	}
	
	public static String displayWeightValueImperial(Double valueInPounds) {
		return new DecimalFormat("##.##").format(valueInPounds);
	}
	
	public static String displayWeightUnit(Double value) {
		if (usesMetric()) {
			return "kg";
		} else {
			// Exactly 1 lb or less uses the singular form.
			if (value > 1) {
				return "lbs";
			} else {
				return "lb";
			}
		}
	}
	
	public static String displayDistanceValue(Double value, String unit) {
		Double displayValue;
		if (usesMetric()) {
			displayValue = displayDistanceValueMetric(value, unit);
		} else {
			displayValue = displayDistanceValueImperial(value, unit);
		}
		// Grouping separators are added, so 15000 feet shown in imperial with unit "feet" reads
		// 15,000.
		return new DecimalFormat("#,###,###.##").format(displayValue);
	}
	
	public static Double displayDistanceValueMetric(Double value, String unit) {
		if (unit.equals("miles")) {
			// The stored feet go straight to kilometres; for example, 5280 ft gives 1.609...,
			// displayed as 1.61.
			return value * ConversionStrategy_KmInFt;
		} else if (unit.equals("yards")) {
			return value * ConversionStrategy_MInFt;
		} else if (unit.equals("feet")) {
			return value * ConversionStrategy_MInFt;
		}
		// Any unit name other than the three known ones yields 0.
		return 0.0;
	}
	
	public static Double displayDistanceValueImperial(Double value, String unit) {
		if (unit.equals("miles")) {
			// For example, 5280 ft times 0.000189394 is about 1.0 mile.
			return value * ConversionStrategy_MiInFt;
		} else if (unit.equals("yards")) {
			return value * ConversionStrategy_YdInFt;
		} else if (unit.equals("feet")) {
			return value;
		}
		return 0.0;
	}
	
	public static String displayDistanceUnit(String value) {
		if (usesMetric()) {
			return displayDistanceUnitMetric(value);
		} else {
			return displayDistanceUnitImperial(value);
		}
	}
	
	public static String displayDistanceUnitMetric(String value) {
		if (value.equals("miles")) {
			return "km";
		} else if (value.equals("yards")) {
			return "m";
		} else if (value.equals("feet")) {
			return "m";
		} else {
			// Unknown unit names fall back to metres.
			return "m";
		}
	}
	
	public static String displayDistanceUnitImperial(String value) {
		if (value.equals("miles")) {
			return "mi";
		} else if (value.equals("yards")) {
			return "yd";
		} else if (value.equals("feet")) {
			return "ft";
		} else {
			// Unknown unit names fall back to feet.
			return "ft";
		}
	}
	
	public static Double getWeightIncrementValue() {
		if (usesMetric()) {
			// This is one kilogram expressed in pounds, so each step moves the display by 1 kg.
			return ConversionStrategy_PoundsInAKg;
		} else {
			return 1.0;
		}
	}
	
	public static Double convertDisplayWeightNumber(Double displayNumber) {
		Double weightNumber;
		if (usesMetric()) {
			// Convert from kg to pounds, which is the units we store weights in.
			weightNumber = displayNumber * ConversionStrategy_PoundsInAKg;
		} else {
			weightNumber = displayNumber;
		}
		return weightNumber;
	}
	
	private static Boolean usesMetric() {
		User user = User.currentUser();
		return (user != null && user.getUsesMetric());
	}
	
}
