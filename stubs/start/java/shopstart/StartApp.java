package shopstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavik.shoplibs.Const;
import com.taldavik.shoplibs.MainApp;
import com.taldavik.shoplibs.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.FileServer;

/**
 * The start (run by stubs/start/run): launches com.taldavik.<shop.app>.Main under Robolectric, the
 * app's host here, waits until start-up has finished and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FileServer.start();
        Const.multiShopURL = "http://shop-host.example/multi_shop/";
        String app = System.getProperty("shop.app", "shop");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName("com.taldavik." + app + ".Main");
        MainApp act = (MainApp) Robolectric.buildActivity(main).setup().get();
        long end = System.currentTimeMillis() + 120_000;
        while (!finished(act) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("==== " + act.getPackageName() + " shows:");
        print(act.getWindow().getDecorView(), "");
    }

    private static boolean finished(MainApp act) {
        return (act.isShowProgram && !act.isRunProgress)
                || act.findViewById(R.id.textReconnectMain).getVisibility() == View.VISIBLE
                || act.findViewById(R.id.include_company).getVisibility() == View.VISIBLE;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
