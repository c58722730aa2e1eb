/*
 * Checks that parseAuthData returns auth data only when the JSON has both access_token and openid,
 * and returns null otherwise, and that an auth callback with incomplete JSON reports an error to
 * the listener passed to doRequestAuth.
 */
package com.belrovik.app.social.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrovik.app.social.SocialApi;
import com.belrovik.app.social.SocialBaseData;
import com.belrovik.app.social.SocialListener;
import com.belrovik.app.view.activity.HybridActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialQQApiTest {
    @Test
    public void authDataNeedsTokenAndOpenid() throws Exception {
        SocialQQApi api = (SocialQQApi) SocialApi.get(Robolectric.buildActivity(HybridActivity.class).get(), 3);
        SocialAuthQQData data = api.parseAuthData(new JSONObject("{\"access_token\":\"tok\",\"openid\":\"oid\"}"));
        assertEquals("tok", data.getAccess_token());
        assertEquals("oid", data.getOpenid());
        // An openid without access_token yields null, not a partly filled object.
        assertNull(api.parseAuthData(new JSONObject("{\"openid\":\"oid\"}")));

        List<String> errors = new ArrayList<>();
        api.doRequestAuth(new SocialListener() {
            public void onComplete(SocialBaseData d) { }
            public void onError(String msg) { errors.add(msg); }
            public void onCancel() { }
        });
        // AuthListener is an inner class, so it is created on this api instance. Its JSON has only
        // the token, so parsing fails and the listener's latest error is the parse failure
        // message.
        api.new AuthListener().onComplete(new JSONObject("{\"access_token\":\"tok\"}"));
        assertEquals("parse auth data failed.", errors.get(errors.size() - 1));
    }
}
