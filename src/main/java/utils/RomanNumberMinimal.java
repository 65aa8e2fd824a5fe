/*
 * Greedy conversion: walks the values from largest to smallest and appends each numeral as long as
 * its value still fits in what is left.
 */
package utils;

/**
 * Chapter numbers as Roman numerals; 0 gives "".
 */
public class RomanNumberMinimal {

    private static final int[] VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
    private static final String[] NUMERALS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX",
            "V", "IV", "I" };

    public static String ToRomanNumber(int number) {
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            // Example: 14 takes X, leaving 4, then IV, leaving 0, which gives XIV. A negative
            // number never enters this loop and also gives "".
            while (number >= VALUES[i]) {
                roman.append(NUMERALS[i]);
                number -= VALUES[i];
            }
        }
        return roman.toString();
    }
}
