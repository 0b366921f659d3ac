/*
 * Every screen that extends this class registers finishReceiver in onCreate and removes it in
 * onDestroy, so one "finish" broadcast closes all live screens. The crash handler is installed at
 * most once per process, behind a static flag, and wraps whatever default handler existed before
 * it.
 */
package app.lottery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: closes on the "finish" broadcast (退出), goes back on the action
 * bar's home button, and keeps an uncaught exception in prefs "EXCEPTION"/"errorMsg" for Start
 * to upload on the next launch.
 */
public class BaseActivity extends Activity {
    /**
     * Read and set only inside the synchronized installer, so concurrent onCreate calls still
     * install a single handler.
     */
    private static boolean handlerInstalled;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installExceptionHandler(getApplicationContext());
        IntentFilter filter = new IntentFilter("finish");
        // From Android 13 the export flag must be given. RECEIVER_NOT_EXPORTED keeps other apps
        // from closing these screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate, or the receiver leaks with the destroyed
        // activity.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static synchronized void installExceptionHandler(final Context appContext) {
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The application context is captured so the handler holds no activity. Storage failures
        // are swallowed so that the previous handler still runs and normal crash handling goes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            try {
                Map<String, String> values = new HashMap<>();
                values.put("errorMsg", Log.getStackTraceString(ex));
                new PreferencesHelper(appContext).putAllPreferences("EXCEPTION", values);
            } catch (Exception ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        });
    }
}
