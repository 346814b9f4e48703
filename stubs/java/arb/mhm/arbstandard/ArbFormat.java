// Stand-in for the maker's arb.mhm library: number formats for prices and quantities (US digits).
package arb.mhm.arbstandard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ArbFormat {

    public static String Price(double value) {
        return Price(value, false);
    }

    /** Two decimals, e.g. 1234.5 gives "1,234.50"; zero gives "" unless isShowZero. */
    public static String Price(double value, boolean isShowZero) {
        if (value == 0 && !isShowZero) return "";
        return format("#,##0.00", value);
    }

    /** Up to three decimals, no grouping, e.g. 1.5 gives "1.5" and 2.0 gives "2": ArbConvert.StrToDouble reads it back. */
    public static String Qty(double value) {
        return format("0.###", value);
    }

    private static String format(String pattern, double value) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
