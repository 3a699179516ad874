package app.medicalid.util;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class Numbers {

  /**
   * Both '.' and ',' become the locale's decimal separator, so "1.5" and "1,5" both parse as 1.5.
   * Unparsable text throws ParseException.
   */
  public static double parse2(String value) throws ParseException {

    char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();

    // If it's a comma, convert period to comma
    if (decimalSeparator == ',') {
      value = value.replaceAll("[.]", ",");
    }
    // Else it is a period, so convert the comma to a period
    else if (decimalSeparator == '.') {
      value = value.replaceAll(",", ".");
    }

    return NumberFormat.getInstance(Locale.getDefault()).parse(value).doubleValue();
  }

  /* Formats a number using the default locale. */
  public static String format3(double value) {
    return NumberFormat.getInstance(Locale.getDefault()).format(value);
  }
}
