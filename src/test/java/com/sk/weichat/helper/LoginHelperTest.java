/*
 * Checks that LoginHelper.setLoginUser refuses a login reply that lacks a user id, an access token
 * or any data, and that the CoreManager stays logged out after each refusal. A complete reply is
 * accepted, and the user and token can then be read back from CoreManager.
 */
package com.sk.weichat.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginHelperTest {

    /**
     * Builds a successful reply with result code 1 and the nickname set to the phone number.
     * Either field can be passed as null.
     */
    private static ObjectResult<LoginRegisterResult> reply(String userId, String token) {
        LoginRegisterResult data = new LoginRegisterResult();
        data.setUserId(userId);
        data.setNickName("13800000000");
        data.setAccessToken(token);
        ObjectResult<LoginRegisterResult> result = new ObjectResult<>();
        result.setResultCode(1);
        result.setData(data);
        return result;
    }

    @Test
    public void incompleteLoginDataIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        CoreManager coreManager = new CoreManager(context);
        assertFalse(LoginHelper.setLoginUser(context, coreManager, "13800000000", "pw", reply("10001", null)));
        assertFalse(LoginHelper.setLoginUser(context, coreManager, "13800000000", "pw", reply(null, "token")));
        // A result with no data at all is refused as well.
        assertFalse(LoginHelper.setLoginUser(context, coreManager, "13800000000", "pw", new ObjectResult<LoginRegisterResult>()));
        assertFalse(coreManager.isLogin());

        assertTrue(LoginHelper.setLoginUser(context, coreManager, "13800000000", "pw", reply("10001", "token")));
        // The stored telephone carries the 86 prefix, while the number passed in did not.
        assertEquals("8613800000000", CoreManager.requireSelf(context).getTelephone());
        assertEquals("token", CoreManager.requireSelfStatus(context).accessToken);
    }
}
