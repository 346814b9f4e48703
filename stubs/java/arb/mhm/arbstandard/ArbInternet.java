// Stand-in for the maker's arb.mhm library: HTTP requests, network state and the web/share intents.
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ArbInternet {

    /**
     * Returns the response body. params ("a=1&b=2") go in the query string, or as a form body when
     * isPost. Characters a URL may not hold (spaces, non-ASCII) are percent-encoded. Throws on an
     * error status or a failed connection.
     */
    public static String getURL(String url, String params, boolean isPost) throws IOException {
        if (!isPost && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection http = (HttpURLConnection) new URL(encode(url)).openConnection();
        try {
            if (isPost) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                return body.toString("UTF-8");
            }
        } finally {
            http.disconnect();
        }
    }

    private static String encode(String url) {
        StringBuilder b = new StringBuilder();
        for (byte x : url.getBytes(StandardCharsets.UTF_8)) {
            if (x > 32 && x < 127 && "\"<>\\^`{|}".indexOf(x) < 0) b.append((char) x);
            else b.append(String.format("%%%02X", x & 0xff));
        }
        return b.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An address without a scheme ("www.example.com") is opened as http. */
    public static void openURL(Context context, String url) {
        if (!url.contains("://")) url = "http://" + url;
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareText(Context context, String text, String subject) {
        shareText(context, subject, text, true);
    }

    public static void shareText(Context context, String subject, String text, boolean isChooser) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        start(context, isChooser ? Intent.createChooser(send, subject) : send);
    }

    public static void shareApp(Context context) {
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        shareText(context, name, storeLink(context), true);
    }

    /** Opens this app's store page, where the user can rate or update it. */
    public static void reatingApp(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))));
    }

    private static String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    // callers run these from click listeners without a try, so a missing handler is only logged
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbInternet", e);
        }
    }
}
