package com.sk.weichat.ui.login;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.sendCode;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends ServerCase {

    @Test
    public void registerLogsInToTheMainScreen() {
        // the trade password field takes 6 digits, as the pay dialog does
        MainActivity main = StandIn.register(server, "13800000001", "secret1", "1234567");

        assertFalse(main.isFinishing());
        CoreManager coreManager = new CoreManager(main);
        assertTrue(coreManager.isLogin());
        // The phone number comes back with the 86 country code in front of it, which is also the
        // key of the server's account map.
        assertEquals("8613800000001", coreManager.getSelf().getTelephone());
        Account account = server.state.accounts.get("8613800000001");
        assertEquals(coreManager.getSelf().getUserId(), account.userId);
        assertEquals(Md5Util.toMD5("secret1"), account.password);
        // The seventh digit typed was dropped by the field, so the server stores the hash of
        // "123456" and not of "1234567".
        assertEquals(Md5Util.toMD5("123456"), account.payPassword);
        // The push registration id reaches the server after login, not with it, so this waits for
        // it instead of asserting it at once.
        StandIn.waitFor(() -> account.pushRegId != null);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        RegisterActivity2 activity = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        type(activity, R.id.etPhone, "13800000002");
        sendCode(activity);
        String code = server.smsCode("13800000002");
        // Changes the first digit so the code can never match the real one: "1234" becomes "2234",
        // and "5678" becomes "1678".
        type(activity, R.id.etCode, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        click(activity, R.id.tvNextStep);

        waitForToast("验证码错误");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(server.state.accounts.containsKey("8613800000002"));
    }
}
