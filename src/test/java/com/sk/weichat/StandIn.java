package com.sk.weichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sk.weichat.server.StandInServer;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.login.RegisterActivity2;
import com.sk.weichat.ui.login.RegisterNext2;
import com.sk.weichat.ui.login.RegisterSuccessActivity;
import com.sk.weichat.ui.mine.BasicInfoEditActivity;
import com.sk.weichat.util.RepeatClick;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Tests' way to the stand-in server: starts it, points the app at it, and drives the app's own screens.
 */
public class StandIn {

    /** Starts the stand-in server on a free port and points the app at it. */
    public static StandInServer startServer() {
        StandInServer server = StandInServer.start();
        // A static setting: the server started last serves every later request of the app.
        AppConfig.apiUrl = "http://127.0.0.1:" + server.port() + "/";
        return server;
    }

    /** Lets HTTP replies arrive on the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        // Gives up after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what the HTTP callbacks posted to the main thread before each check.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the stand-in server");
            }
            try {
                // Leaves the network threads time to reply.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen the activity starts next. */
    public static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Peek waits without taking; get then takes it, so the next call sees the screen after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void waitForToast(String text) {
        // Only the latest toast counts, so an earlier equal toast already passes.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets replies arrive for a second, where the screen is to show nothing new. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The end is fixed once, outside the check; a second is well under the ten-second limit.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The screen's failed load shows its error view; a tap on it loads again, which fails again while the server is stopped. */
    public static void assertFailedLoadRetries(View screen) {
        View error = screen.findViewById(R.id.linear_loading_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.linear_is_loading).getVisibility());
        screen.findViewById(R.id.text_error).performClick();
        // These checks run before the looper idles, so they see only what the tap sets at once.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_is_loading).getVisibility());
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // RepeatClick keeps its last tap in a static field that outlives a test while the clock starts again
        ReflectionHelpers.setStaticField(RepeatClick.class, "lastClickTime", 0L);
        activity.findViewById(id).performClick();
    }

    /** Asks for an SMS code as the user does: the send button, then the captcha. */
    public static void sendCode(Activity activity) {
        // Clears the last toast so one from an earlier send can't satisfy the wait below.
        ShadowToast.reset();
        click(activity, R.id.tvSendCode);
        // The captcha is the latest dialog; a tap on the first view of its content passes it.
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitForToast("验证码发送成功!");
    }

    /** Registers a new user through the register screens; the user is logged in on the main screen at the end. */
    public static MainActivity register(StandInServer server, String phone, String password, String payPassword) {
        // No invite code.
        return register(server, phone, password, payPassword, "");
    }

    /** The same, invited by the owner of the invite code. */
    public static MainActivity register(StandInServer server, String phone, String password, String payPassword, String inviteCode) {
        RegisterActivity2 phoneStep = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        type(phoneStep, R.id.etPhone, phone);
        type(phoneStep, R.id.etInviteCode, inviteCode);
        sendCode(phoneStep);
        // The code exists only after sendCode asked for it.
        type(phoneStep, R.id.etCode, server.smsCode(phone));
        click(phoneStep, R.id.tvNextStep);

        RegisterNext2 passwordStep = Robolectric.buildActivity(RegisterNext2.class, nextStarted(phoneStep)).setup().get();
        type(passwordStep, R.id.login_password, password);
        type(passwordStep, R.id.trade_password, payPassword);
        click(passwordStep, R.id.tv_determine);

        Intent infoIntent = nextStarted(passwordStep);
        // The info screen has to open in register mode.
        assertEquals("register", infoIntent.getStringExtra("type"));
        BasicInfoEditActivity info = Robolectric.buildActivity(BasicInfoEditActivity.class, infoIntent).setup().get();
        click(info, R.id.tvSave);

        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, nextStarted(info)).setup().get();
        click(success, R.id.chenggong);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(success)).setup().get();
    }

    /** Scrolls a list to its end and drags its refresh layout up, as the user does to load the next page. */
    public static void pullUp(View refresh) {
        ((ViewGroup) refresh).getChildAt(0).scrollBy(0, 100000);
        // The list is taken to be the first child and scrolled far past its end; then a drag of
        // 300 px upward, from y 1000 to 700.
        pull(refresh, 1000, 700);
    }

    /** The first view of the type in the view or below it. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The condition re-checks the type each round, so a leaf loops zero times; the search is
        // depth first, the view itself before its children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each row the list shows holds every line of its texts, as the screen lays the list out. */
    public static void assertRowsHoldTheirTexts(ViewGroup list) {
        // Lets the pending layout pass run so row sizes are real.
        ShadowLooper.idleMainLooper();
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // The row is both the frame of reference and the start of the walk.
            assertTextsInside(row, row);
        }
    }

    private static void assertTextsInside(ViewGroup row, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, as are hidden views together with everything below them.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            Rect box = new Rect(0, 0, text.getWidth(), text.getHeight());
            // Moves the text's box into row coordinates.
            row.offsetDescendantRectToMyCoords(text, box);
            // The height the whole text needs: two 40 px lines with 8 px padding on each side need
            // 96.
            int lines = text.getLayout().getHeight() + text.getCompoundPaddingTop() + text.getCompoundPaddingBottom();
            // Only the vertical fit is checked: top and bottom inside the row, and no line cut
            // off.
            assertTrue(text.getText() + " is cut off", box.top >= 0 && box.bottom <= row.getHeight() && text.getHeight() >= lines);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertTextsInside(row, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Drags the content of a refresh layout from one height to another and lets go: down to refresh, up for more. */
    public static void pull(View refresh, int from, int to) {
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, from, 0));
        // A first move a third of the way: from 1000 to 700 it lands at 900. Events come 50, 80
        // and 100 ms after the down, all at x 100.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, (from * 2 + to) / 3, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_MOVE, 100, to, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }
}
