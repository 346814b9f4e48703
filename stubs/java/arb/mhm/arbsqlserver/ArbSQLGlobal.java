// Stand-in for the maker's SQL library (arb.mhm.arbsqlserver), written from the project's calls: dates as SQL text.
package arb.mhm.arbsqlserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbSQLGlobal {

    public static String getDateNow() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
