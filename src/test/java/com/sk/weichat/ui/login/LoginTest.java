/*
 * Drives login and password reset against the test server. It checks the login state through a
 * CoreManager built on the application, the same state the screens change. logIn and refused type
 * a password into a login screen that already has the phone, then expect the main screen or the
 * refusal toast. resetPassword fills the reset screen with the SMS code the server issued and
 * returns the intent for the login screen it opens. The tests cover the launcher sending a
 * logged-out user to login, a reset straight after registering, and a reset reached from the login
 * screen's forgot link.
 */
package com.sk.weichat.ui.login;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.sendCode;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.account.LoginHistoryActivity;
import com.sk.weichat.ui.base.CoreManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerCase {
    private CoreManager coreManager;

    @Before
    public void setUp() {
        // Built on the application, so isLogin and getSelf read the app-wide login state.
        coreManager = new CoreManager(RuntimeEnvironment.getApplication());
    }

    /** Types the password on a login screen and waits for the main screen. */
    private void logIn(LoginActivity2 login, String password) {
        // Only the password is typed here; the phone must already be on the screen.
        type(login, R.id.etPassword, password);
        click(login, R.id.tvLogin);
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(coreManager.isLogin());
    }

    private void refused(LoginActivity2 login, String password) {
        // Clears earlier toasts so the wait below sees the refusal from this attempt.
        ShadowToast.reset();
        type(login, R.id.etPassword, password);
        click(login, R.id.tvLogin);
        waitForToast("账号或密码错误");
        assertFalse(coreManager.isLogin());
    }

    @Test
    public void launcherAsksForLoginThenOpensTheMainScreen() {
        StandIn.register(server, "13800000003", "secret1", "123456");
        // After logout, the launcher must finish at once and start the login screen.
        coreManager.logout();

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, nextStarted(launcher)).setup().get();
        type(login, R.id.etPhone, "13800000003");
        refused(login, "secret2");
        logIn(login, "secret1");
        // The stored telephone carries 86 in front of the typed number.
        assertEquals("8613800000003", coreManager.getSelf().getTelephone());
    }

    /** Sets a new password with an SMS code on the reset screen; returns the login screen it opens. */
    private Intent resetPassword(Intent intent, String phone, String password) {
        ForgetPassWordActivity reset = Robolectric.buildActivity(ForgetPassWordActivity.class, intent).setup().get();
        // The phone is typed only when the screen shows its phone row.
        if (reset.findViewById(R.id.ll_phone).getVisibility() == View.VISIBLE) {
            type(reset, R.id.etPhone, phone);
        }
        sendCode(reset);
        // Uses the code the server issued for this phone after sendCode.
        type(reset, R.id.etCode, server.smsCode(phone));
        type(reset, R.id.etPass, password);
        type(reset, R.id.etConfirmPass, password);
        click(reset, R.id.tvConfirm);
        return nextStarted(reset);
    }

    @Test
    public void passwordResetThenLoginWithTheNewPassword() {
        StandIn.register(server, "13800000004", "secret1", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPassWordActivity.class).putExtra("TAG", "RESET");
        Intent next = resetPassword(intent, "13800000004", "newpass1");

        // The login screen the reset opens is built as LoginHistoryActivity, a kind of
        // LoginActivity2. It must show the phone already filled in, leave the user logged out, and
        // refuse the old password.
        LoginActivity2 login = Robolectric.buildActivity(LoginHistoryActivity.class, next).setup().get();
        assertFalse(coreManager.isLogin());
        assertEquals("13800000004", ((TextView) login.findViewById(R.id.etPhone)).getText().toString());
        refused(login, "secret1");
        logIn(login, "newpass1");
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() {
        StandIn.register(server, "13800000005", "secret1", "123456");
        coreManager.logout();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        click(login, R.id.tvForgetPassword);
        Intent next = resetPassword(nextStarted(login), "13800000005", "newpass1");

        login = Robolectric.buildActivity(LoginActivity2.class, next).setup().get();
        // The phone is typed here before logging in with the new password.
        type(login, R.id.etPhone, "13800000005");
        logIn(login, "newpass1");
    }
}
