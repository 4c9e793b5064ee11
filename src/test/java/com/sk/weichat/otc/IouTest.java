/*
 * Covers the IOU loan screens end to end. Each test logs in fresh users with coin deposited
 * through the inherited `user`, publishes borrow or lend offers on ReleaseLoanActivity, and
 * confirms them with the pay password. It then checks results, frozen balances, the rows on
 * IOUActivity's list pages, error views that retry once the server is stopped, and the handling of
 * a token refused after logout. `fill`, `form` and `published` build and submit the form. `apps`
 * and `authorized` drive the HomeCenterActivity panel, where each app opens an authorize dialog
 * whose confirm starts BrowserActivity.
 */
package com.sk.weichat.otc;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.find;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.publish.Clips;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.iou.BorrowFragment;
import com.sk.weichat.ui.iou.HomeCenterActivity;
import com.sk.weichat.ui.iou.IOUActivity;
import com.sk.weichat.ui.iou.IOUMineBorrowFragment;
import com.sk.weichat.ui.iou.IOUMineLoanFragment;
import com.sk.weichat.ui.iou.MyLoanFragment;
import com.sk.weichat.ui.mine.BrowserActivity;
import com.sk.weichat.ui.releaseActivity.ReleaseLoanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IouTest extends StandInCase {

    /** Fills the publish form; place picks 交易中心. */
    private static ReleaseLoanActivity fill(ReleaseLoanActivity form, String amount, String rate, boolean place) {
        type(form, R.id.etAmount, amount);
        type(form, R.id.etRate, rate);
        // With place false no publish location is chosen, which is how the location check is
        // reached.
        if (place) {
            click(form, R.id.llTransCenter);
        }
        // Toasts are cleared just before confirming so a later `waitForToast` sees only toasts
        // from this confirm.
        ShadowToast.reset();
        click(form, R.id.tvConfirm);
        return form;
    }

    private static ReleaseLoanActivity form(String tag) {
        // The "TAG" extra picks the form's mode; the tests pass "Borrow" or "Lend".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseLoanActivity.class).putExtra("TAG", tag);
        // `setup()` runs the activity through create, start and resume without making it visible.
        return Robolectric.buildActivity(ReleaseLoanActivity.class, intent).setup().get();
    }

    private static void published(String tag, String amount, String rate) {
        fill(form(tag), amount, rate, true);
        // "123456" is the pay password `user` registers with, so payment goes through.
        pay("123456");
        waitForToast("success");
    }

    @Test
    public void iouHomePublishesABorrowOffer() {
        // A zero balance is enough for a borrow offer; only lending needs coin.
        user("13800000021", "note", "0");
        IOUActivity iou = Robolectric.buildActivity(IOUActivity.class).setup().visible().get();
        click(iou, R.id.llRelease);
        // The release button opens a dialog; its borrow option starts the form, whose intent is
        // then taken with `nextStarted`.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvReleaseBorrow).performClick();
        ReleaseLoanActivity form = Robolectric.buildActivity(ReleaseLoanActivity.class, nextStarted(iou)).setup().get();
        assertEquals("发布借入", text(form.getWindow().getDecorView(), R.id.tv_title_center));

        fill(form, "100", "0.1", true);
        pay("123456");
        waitForToast("success");
        assertTrue(form.isFinishing());
        // Success must finish the form with RESULT_OK and a non-empty "msg_id" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertFalse(shadowOf(form).getResultIntent().getStringExtra("msg_id").isEmpty());
    }

    @Test
    public void lendOfferChecksTheFormAndFreezesTheAmount() {
        Account lender = user("13800000022", "note", "100");
        // Checks run in order: empty amount, then empty rate, then no location, each rejected
        // before payment.
        ReleaseLoanActivity form = fill(form("Lend"), "", "0.1", false);
        waitForToast("请输入贷款金额");
        fill(form, "50", "", false);
        waitForToast("请输入贷款利率");
        fill(form, "50", "0.1", false);
        waitForToast("请选择发布位置");
        // 500 exceeds the 100 deposited, so the pay step answers with an insufficient-balance
        // toast.
        fill(form, "500", "0.1", true);
        pay("123456");
        waitForToast("余额不足");
        // A new form is published, so the first one must still be open after its rejected
        // attempts.
        published("Lend", "30", "0.2");
        assertFalse(form.isFinishing());
        // 100 deposited less the 30 lent out leaves 70.
        assertBalance("70", lender, "note");
    }

    @Test
    public void loanCenterListsOthersOffers() {
        user("13800000023", "note", "100");
        published("Lend", "40", "0.3");
        // A second user logs in so the list shows another user's offer.
        user("13800000024", "note", "0");

        IOUActivity iou = Robolectric.buildActivity(IOUActivity.class).setup().visible().get();
        // Row 0 is a header holding a ViewPager with 3 pages; row 1 is the single lend offer.
        ViewGroup lent = rows(page(iou, BorrowFragment.class, 0), 2);
        assertEquals(3, find(lent.getChildAt(0), ViewPager.class).getAdapter().getCount());
        View row = lent.getChildAt(1);
        assertEquals("13800000023", text(row, R.id.tvNickName));
        // "1" matches the first character of the nickname "13800000023".
        assertEquals("1", text(row, R.id.tvNickFirst));
        assertEquals("note", text(row, R.id.tvCoinName));
        assertEquals("0.3", text(row, R.id.tvRate));
        assertEquals("30", text(row, R.id.tvDate));
        assertEquals("40", text(row, R.id.tvAmount));
        // The which-1 page holds only its header row, so the lend offer is not listed there.
        rows(page(iou, BorrowFragment.class, 1), 1);
    }

    @Test
    public void myLoansSplitBorrowedAndLent() {
        user("13800000025", "note", "100");
        published("Borrow", "100", "0.1");
        published("Lend", "30", "0.2");

        IOUActivity iou = Robolectric.buildActivity(IOUActivity.class).setup().visible().get();
        // The mine tab's MyLoanFragment is added only after the click, hence the wait before
        // searching it.
        click(iou, R.id.rbMineTrans);
        waitFor(() -> iou.getSupportFragmentManager().getFragments().stream().anyMatch(MyLoanFragment.class::isInstance));
        // These pages carry no "which" argument, so -1 is passed; row 0 names the list and row 1
        // is the offer.
        ViewGroup borrowed = rows(page(iou, IOUMineBorrowFragment.class, -1), 2);
        assertEquals("借入列表", text(borrowed.getChildAt(0), R.id.tvListName));
        assertEquals("100", text(borrowed.getChildAt(1), R.id.tvAmount));
        ViewGroup lent = rows(page(iou, IOUMineLoanFragment.class, -1), 2);
        assertEquals("借出列表", text(lent.getChildAt(0), R.id.tvListName));
        assertEquals("30", text(lent.getChildAt(1), R.id.tvAmount));
    }

    @Test
    public void failedLoadsShowTheErrorViewAndRetryAndARecreatedScreenShowsOneTab() {
        user("13800000027", "note", "0");
        // The server is stopped before the screen is built, so its first loads fail.
        server.stop();
        ActivityController<IOUActivity> screen = Robolectric.buildActivity(IOUActivity.class).setup().visible();
        View borrow = page(screen.get(), BorrowFragment.class, 0).getView();
        StandIn.assertFailedLoadRetries(borrow);

        // After recreation, switching to the mine tab must leave MyLoanFragment as the only
        // visible top-level fragment.
        IOUActivity iou = screen.recreate().get();
        click(iou, R.id.rbMineTrans);
        waitFor(() -> iou.getSupportFragmentManager().getFragments().stream().anyMatch(MyLoanFragment.class::isInstance));
        for (Fragment tab : iou.getSupportFragmentManager().getFragments()) {
            assertEquals(tab instanceof MyLoanFragment, tab.isVisible());
        }
        StandIn.assertFailedLoadRetries(page(iou, IOUMineBorrowFragment.class, -1).getView());
        StandIn.assertFailedLoadRetries(page(iou, IOUMineLoanFragment.class, -1).getView());
    }

    /** A login ended elsewhere: the server refuses the token with data that holds no list. */
    @Test
    public void listsAndPanelTellAnExpiredLogin() {
        user("13800000028", "note", "0");
        CoreManager core = new CoreManager(RuntimeEnvironment.getApplication());
        // Logging the token out on the server makes every later request with the saved token
        // refused.
        Clips.call(core.getConfig().USER_LOGOUT, core.getSelfStatus().accessToken);

        IOUActivity iou = Robolectric.buildActivity(IOUActivity.class).setup().visible().get();
        click(iou, R.id.rbMineTrans);
        waitFor(() -> iou.getSupportFragmentManager().getFragments().stream().anyMatch(MyLoanFragment.class::isInstance));
        for (Fragment page : new Fragment[]{page(iou, BorrowFragment.class, 0), page(iou, IOUMineBorrowFragment.class, -1), page(iou, IOUMineLoanFragment.class, -1)}) {
            // The loading view turning GONE marks each page's request as handled.
            waitFor(() -> page.getView().findViewById(R.id.linear_is_loading).getVisibility() == View.GONE);
        }
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());

        HomeCenterActivity home = Robolectric.buildActivity(HomeCenterActivity.class).setup().visible().get();
        ViewGroup tabs = home.findViewById(R.id.tab_layout_friend);
        // With the token refused, the panel ends with exactly one tab.
        waitFor(() -> tabs.getChildCount() == 1);
        assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
    }

    /** The panel the main screen's pull-down opens: tabs of app categories, each listing its apps, all opened by the authorize dialog. */
    @Test
    public void homePanelPulledDownFromTheMainScreenOpensItsApps() {
        user("13800000026", "note", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        int[] title = new int[2];
        main.findViewById(R.id.tv_title_center).getLocationInWindow(title);
        long now = SystemClock.uptimeMillis();
        // Each pair is {action, offset}; the offset shifts both time and y, so the finger goes
        // down 10 px inside the title, moves 100 px down at 100 ms and lifts 300 px down at 300
        // ms.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 300}}) {
            main.dispatchTouchEvent(MotionEvent.obtain(now, now + move[1], move[0], title[0] + 10, title[1] + 10 + move[1], 0));
        }
        // The pull-down gesture must start HomeCenterActivity.
        HomeCenterActivity home = Robolectric.buildActivity(HomeCenterActivity.class, nextStarted(main)).setup().visible().get();
        ViewGroup tabs = home.findViewById(R.id.tab_layout_friend);
        waitFor(() -> tabs.getChildCount() == 3);
        assertEquals("交易", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Category "0" lists 2 apps, the second being "借贷".
        assertEquals("借贷", apps(home, "0", 2).getItemAtPosition(1));
        ListView trade = apps(home, "1", 1);
        // Tapping the first trade app opens the authorize dialog that `authorized` confirms.
        trade.performItemClick(null, 0, 0);
        authorized(home, "OTC 申请", "OTC");
        click(home, R.id.ivLoan);
        authorized(home, "借贷 申请", "IOU");
        click(home, R.id.msg_fans);
        // These two entries only show toasts and start nothing.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        click(home, R.id.tvJoin);
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
    }

    /** The app list of the category page once it holds count apps. */
    private static ListView apps(HomeCenterActivity home, String typeId, int count) {
        // Waits until the fragment count exceeds the numeric typeId, so typeId "1" needs at least
        // 2 pages; each page must carry arguments or the lookup throws.
        waitFor(() -> home.getSupportFragmentManager().getFragments().size() > Integer.parseInt(typeId));
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (typeId.equals(page.getArguments().getString("typeId"))) {
                ListView list = page.getView().findViewById(R.id.list_view);
                // Waits for exactly `count` apps before handing the list back.
                waitFor(() -> list.getCount() == count);
                return list;
            }
        }
        // Fails the test when no page carries that typeId.
        throw new AssertionError("no page " + typeId);
    }

    private static void authorized(Activity activity, String title, String tag) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.tvConfirm).performClick();
        // Confirming must start BrowserActivity with the app's "TAG" extra.
        Intent browser = nextStarted(activity);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(tag, browser.getStringExtra("TAG"));
    }
}
