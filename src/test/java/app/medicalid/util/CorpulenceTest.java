/*
 * Checks Corpulence's BMI arithmetic and the BMI values at which each category starts.
 */
package app.medicalid.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CorpulenceTest {

    @Test
    public void bmiFromHeightAndWeight() {
        // 81 kg / (1.80 m)² = 81 / 3.24 = 25.0, and 22 × 1.75² = 67.375, which the assertion
        // expects as 67 kg.
        assertEquals(25.0, Corpulence.computeBmi(180, 81), 1e-9);
        assertEquals(67, Corpulence.weightForBmi(22, 175));
    }

    @Test
    public void categoryBoundsBelongToTheHigherCategory() {
        assertEquals(Corpulence.UNDERWEIGHT, Corpulence.fromBmi(18.49));
        assertEquals(Corpulence.NORMAL, Corpulence.fromBmi(18.5));
        assertEquals(Corpulence.NORMAL, Corpulence.fromBmi(24.99));
        assertEquals(Corpulence.OVERWEIGHT, Corpulence.fromBmi(25));
        assertEquals(Corpulence.OBESE, Corpulence.fromBmi(30));
        assertEquals(Corpulence.MORBIDLY_OBESE, Corpulence.fromBmi(40));
    }
}
