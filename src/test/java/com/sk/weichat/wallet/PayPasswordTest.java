/*
 * Tests changing the pay password. The screen checks length and the repeated entry first, then the
 * server checks the old password. Only a full, correct change alters the stored hash, closes the
 * screen and sets the local flag.
 */
package com.sk.weichat.wallet;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.mine.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.util.Md5Util;
import com.sk.weichat.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the pay password. */
public class PayPasswordTest extends ServerCase {

    /**
     * Fills in the three fields, confirms, and waits for the expected toast. Resetting first keeps
     * an earlier toast from matching.
     */
    private static void change(ChangePayPasswordActivity screen, String old, String password, String again, String toast) {
        ShadowToast.reset();
        type(screen, R.id.etOldPassword, old);
        type(screen, R.id.etNewPassword, password);
        type(screen, R.id.etConfirmPassword, again);
        click(screen, R.id.tvConfirm);
        waitForToast(toast);
    }

    @Test
    public void newPayPasswordNeedsTheOldOne() {
        StandIn.register(server, "13800000401", "secret1", "123456");
        Account account = server.state.accounts.get("8613800000401");
        ChangePayPasswordActivity screen = Robolectric.buildActivity(ChangePayPasswordActivity.class).setup().get();
        // A four-digit password is refused, since the screen needs six digits.
        change(screen, "123456", "1234", "1234", "支付密码为6位数字");
        change(screen, "123456", "654321", "654320", "两次输入的密码不一致");
        change(screen, "111111", "654321", "654321", "原支付密码错误");
        // None of the three refused attempts changed the stored hash.
        assertEquals(Md5Util.toMD5("123456"), account.payPassword);

        change(screen, "123456", "654321", "654321", "支付密码设置成功");
        assertEquals(Md5Util.toMD5("654321"), account.payPassword);
        assertTrue(screen.isFinishing());
        // The flag saying a pay password is set is stored per user, keyed by the user id.
        assertTrue(PreferenceUtils.getBoolean(screen, "isPayPasswordSet" + account.userId, false));
    }
}
