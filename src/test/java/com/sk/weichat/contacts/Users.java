package com.sk.weichat.contacts;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;
import com.sk.weichat.server.StandInServer;
import com.sk.weichat.ui.login.LoginActivity2;

import org.robolectric.Robolectric;

/**
 * Two users made by the app's register job; the second one is logged in at the start.
 */
class Users {
    static final String A = "13900000001";
    static final String B = "13900000002";
    static final String PASSWORD = "secret1";

    /**
     * Started once per Users instance; the test using it stops it.
     */
    final StandInServer server = StandIn.startServer();
    final Account a;
    final Account b;

    Users() {
        StandIn.register(server, A, PASSWORD, "123456");
        StandIn.register(server, B, PASSWORD, "123456");
        // The server keys its accounts by the phone number with "86" in front.
        a = server.state.accounts.get("86" + A);
        b = server.state.accounts.get("86" + B);
    }

    /** Logs in through the login screen. */
    void login(String phone) {
        // A fresh login screen on each call, so an earlier login leaves no state behind.
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.tvLogin);
        // Returns only once the login screen has started its next screen.
        nextStarted(login);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // visible() attaches the views to a window, so clicks and layout reach them.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** The row of a list once the replies are in and the list is laid out. */
    static View row(RecyclerView list, int position) {
        // The list is not laid out on its own here; it is measured and laid out at a fixed size on
        // each poll until rows from the late replies exist.
        StandIn.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }
}
