/*
 * Checks whether the Alipay client is installed by looking up its package, and starts a payment by
 * sending a view intent for a payment URI pinned to that package. Callers should check first,
 * because startActivity throws ActivityNotFoundException when a package-bound intent finds no app.
 */
package app.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a payment over to the Alipay client.
 */
public class PayUtils {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, which is
            // reported as false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Opens Alipay's scan-to-pay page for the given payment code.
    public static void pay(Activity activity, String paymentCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=https://qr.alipay.com/" + paymentCode));
        // Pinning the package keeps any other app from handling the URI.
        intent.setPackage(ALIPAY_PACKAGE);
        activity.startActivity(intent);
    }
}
