// Stand-in for the maker's arb.mhm library: text and number conversions.
package arb.mhm.arbstandard;

public class ArbConvert {

    /** Lines of a grid: count items in rows of columns cells, e.g. 7 items in 3 columns give 3. */
    public static int GetCount(int count, int columns) {
        return (count + columns - 1) / columns;
    }

    public static int StrToInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double StrToDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "true" (any case) or "1". */
    public static boolean StrToBool(String text) {
        text = text.trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    /** A stored colour is 0xRRGGBB without alpha: make it opaque for Android. */
    public static int getColorHexTrans(int color) {
        return 0xFF000000 | color;
    }
}
