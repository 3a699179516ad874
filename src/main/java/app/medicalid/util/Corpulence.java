package app.medicalid.util;

import android.content.Context;

import app.medicalid.R;

import com.google.common.collect.Range;

/**
 * BMI categories with their ranges and label resources.
 */
public enum Corpulence {
	UNDERWEIGHT(Range.lessThan(18.5), R.string.bmi_category_underweight),
	NORMAL(Range.closedOpen(18.5d, 25d), R.string.bmi_category_normal),
	OVERWEIGHT(Range.closedOpen(25d, 30d), R.string.bmi_category_overweight),
	OBESE(Range.closedOpen(30d, 40d), R.string.bmi_category_obese),
	MORBIDLY_OBESE(Range.atLeast(40d), R.string.bmi_category_morbidly_obese);

	public Range<Double> ranges;
	public int labelResId;

	Corpulence(Range<Double> ranges, int labelResId) {
		this.ranges = ranges;
		this.labelResId = labelResId;
	}

	/**
	 * Compute BMI based on weight (kg) and height (cm)
	 *
	 * @param heightCm Height in centimeters
	 * @param weightKg Weight in kilograms
	 * @return BMI
	 */
	public static double computeBmi(double heightCm, double weightKg) {
		// Example: 180 cm and 81 kg give 1.8 m and 81 / 3.24 = 25.0; a height of 0 divides by zero
		// and yields Infinity or NaN.
		double heightM = heightCm / 100;
		return weightKg / (heightM * heightM);
	}

	/**
	 * Reverse function to calculate an approximate weight from BMI and height.
	 *
	 * @param bmi      BMI value
	 * @param heightCm Height in centimeters
	 * @return Weight in kg, integer.
	 */
	public static int weightForBmi(double bmi, double heightCm) {
		double heightM = heightCm / 100;
		// Truncates, e.g. BMI 22 at 175 cm gives 22 * 3.0625 = 67.375, returned as 67.
		return (int) (bmi * heightM * heightM);
	}

	/**
	 * Get corpulence from BMI value
	 *
	 * @param bmiValue BMI value
	 * @return BMI category or null if not in any range
	 */
	public static Corpulence fromBmi(double bmiValue) {
		// The first constant in declaration order whose range matches wins, so order decides a
		// value shared by two ranges.
		for (Corpulence corpulence : Corpulence.values()) {
			if (corpulence.ranges.contains(bmiValue)) {
				return corpulence;
			}
		}

		return null;
	}

	/**
	 * Returns label string for current corpulence.
	 *
	 * @param context Context
	 * @return Localized label string, from resource ID provided
	 */
	public final String getLabel(Context context) {
		return context.getString(labelResId);
	}
}
