package com.sk.weichat.otc;

import static com.sk.weichat.StandIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server for each test, users with coin in their wallets, and the tab lists of the OTC and IOU screens.
 */
public abstract class StandInCase extends ServerCase {
    /** A new user, logged in, with coin deposited to the wallet. */
    protected Account user(String phone, String coin, String amount) {
        // Registers without an invite code.
        return user(phone, coin, amount, "");
    }

    /** The same, invited by the owner of the invite code. */
    protected Account user(String phone, String coin, String amount, String inviteCode) {
        StandIn.register(server, phone, "secret1", "123456", inviteCode);
        // Accounts are keyed by "86" plus the phone, for example "8613800000011".
        Account account = server.state.accounts.get("86" + phone);
        server.deposit(server.state.wallets.depositAddress(account, coin, "0"), amount);
        return account;
    }

    /** Types the pay password into the dialog the screen has just opened. */
    protected static void pay(String password) {
        // Cleared so waitForToast sees only what follows this payment.
        ShadowToast.reset();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etPassword)).setText(password);
    }

    protected static void assertBalance(String expected, Account account, String coin) {
        // compareTo ignores scale, so "40" matches 40.00.
        assertEquals(0, new BigDecimal(expected).compareTo(account.wallets.get(coin)));
    }

    /** A tab page of the screen at any depth; which < 0 for a page without that argument. */
    protected static Fragment page(AppCompatActivity activity, Class<?> type, int which) {
        // A copy that grows as child fragments are appended, so nested pages are searched
        // breadth-first.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Bundle.getInt returns 0 when "which" is absent, so which 0 also matches pages
            // without that key. which >= 0 needs arguments.
            if (type.isInstance(fragment) && (which < 0 || fragment.getArguments().getInt("which") == which)) {
                return fragment;
            }
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The laid-out list of a page once it holds count rows. */
    protected static RecyclerView rows(Fragment fragment, int count) {
        waitFor(() -> {
            // The view is null until the fragment has created it.
            RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler);
            return list != null && list.getAdapter().getItemCount() == count;
        });
        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        // Without a measure and layout pass, the list has no child views, so getChildCount and
        // getChildAt would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
