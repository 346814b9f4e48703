// Stand-in for the maker's arb.mhm library: the activity base with the start-up sequence
// (startTimer, then the hooks startSetting, openConnection, reloadLanguage..., showProgram).
package arb.mhm.arbactivity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbBaseActivity extends ArbCompatActivity {

    public int timeStart = 0;
    public boolean isShowProgram = false;
    public boolean isDoubleClose = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts timeStart up every 100 ms on the main thread; when it reaches count, runs the start-up
     * once: startSetting, openConnection and, when that succeeds, reloadLanguageReg,
     * reloadLanguageDB, isShowProgram = true and showProgram. A new call replaces a pending one.
     */
    public void startTimer(final int count) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeStart++;
                if (timeStart < count) {
                    handler.postDelayed(this, 100);
                    return;
                }
                startSetting();
                if (openConnection()) {
                    reloadLanguageReg();
                    reloadLanguageDB();
                    isShowProgram = true;
                    showProgram();
                }
            }
        }, 100);
    }

    public void startSetting() {
    }

    public boolean openConnection() {
        return true;
    }

    public void reloadLanguageReg() {
    }

    public void reloadLanguageDB() {
    }

    public void showProgram() {
    }

    /** Closes this screen and every screen of the app below it. */
    public void closeAll() {
        finishAffinity();
    }

    public void showMes(int strID) {
        ArbGlobal.showMes(this, strID);
    }

    public void showMes(String mes) {
        ArbGlobal.showMes(this, mes);
    }

    /** Asks the user for the permission when it is not granted yet. */
    public void checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        }
    }
}
