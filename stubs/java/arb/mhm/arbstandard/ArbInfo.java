// Stand-in for the maker's arb.mhm library: language and country checks of the device.
package arb.mhm.arbstandard;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ArbInfo {

    private static final List<String> arabCountries = Arrays.asList("AE", "BH", "DJ", "DZ", "EG", "IQ", "JO",
            "KM", "KW", "LB", "LY", "MA", "MR", "OM", "PS", "QA", "SA", "SD", "SO", "SY", "TN", "YE");

    /** The device language is Arabic. */
    public static boolean isAutoArabic(Context context) {
        return locale(context).getLanguage().equals("ar");
    }

    /** The device language is Arabic or its country is an Arab one. */
    public static boolean isCountryArabic(Context context) {
        return isAutoArabic(context) || arabCountries.contains(locale(context).getCountry());
    }

    /** The text holds an Arabic letter. */
    public static boolean isWordArabic(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.ARABIC) return true;
        }
        return false;
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}
