package com.sk.weichat.wallet;

import static com.sk.weichat.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.StandInServer;
import com.sk.weichat.ui.wallet.RechargeActivity;
import com.sk.weichat.util.RepeatClick;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * What the wallet tests share: money coming in at the deposit address the app shows, the pay
 * password dialog, and the texts a screen shows.
 */
class WalletScreens {

    /** Opens the deposit screen of the coin, reads the address it shows and has the chain pay amount into it. */
    static String deposit(StandInServer server, String coin, String amount) {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                new Intent().putExtra("coinName", coin).putExtra("logoUrl", "")).setup().get();
        TextView address = recharge.findViewById(R.id.tvAddress);
        // Pays only once an address is shown, so money goes to the address the app gave.
        waitFor(() -> address.getText().length() > 0);
        server.deposit(address.getText().toString(), amount);
        return address.getText().toString();
    }

    /** Taps a view as a user does after a pause, past the guard against double taps. */
    static void tap(Activity activity, int id) {
        // The guard's last tap time is static and shared by every screen. Setting it to 0 makes
        // this tap count as long after any earlier one, on any screen.
        ReflectionHelpers.setStaticField(RepeatClick.class, "lastClickTime", 0L);
        activity.findViewById(id).performClick();
    }

    /** Types the pay password into the dialog that asks for it. */
    static void payPassword(String password) {
        // The latest dialog is taken to be the pay password one. No confirm tap follows; callers
        // wait for the outcome right after the text is set.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etPassword)).setText(password);
    }

    /** The texts of the screen's shown text views, after a layout pass, one a line. */
    static String texts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Lists create their row views only on layout. The tall fixed size lets rows beyond one
        // phone screen exist too.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        return texts.toString();
    }

    /** The text of the QR code the image view shows. */
    static String qr(ImageView view) {
        // The image must hold a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // PURE_BARCODE reads the image as the code alone, with no search for it in other
            // content.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        } catch (ReaderException e) {
            // A code that cannot be read fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** The screen shows that its list failed to load, and its retry loads the list again. */
    static void failsAndRetries(Activity activity) {
        StandIn.assertFailedLoadRetries(activity.getWindow().getDecorView());
    }

    /** Pulls the screen's list up as a user does for its next page. */
    static void pullUp(Activity activity) {
        StandIn.pull(activity.findViewById(R.id.smart_refresh), 1000, 700);
    }

    /** The first view of the type in the screen. */
    static <T extends View> T find(Activity activity, Class<T> type) {
        return StandIn.find(activity.getWindow().getDecorView(), type);
    }

    private static void collect(View view, StringBuilder texts) {
        // Gone or invisible views and everything under them are left out of the text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Empty texts still add a line break, which gives blank lines such as "钱包\n\n".
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
