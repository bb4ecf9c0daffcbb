/*
 * Stand-in for the Tencent SDK sign-in (com.tencent.tauth), not the SDK itself: login() answers at
 * once, without any screen or network, with a new openid (random UUID, 32 hex digits) and the
 * access_token that accessTokenFor(appId, openid) gives. That rule is the one place tokens are
 * issued: a share stand-in server accepts a request iff its access_token equals
 * accessTokenFor(oauth_consumer_key, openid), i.e. UUID.nameUUIDFromBytes(UTF-8 of
 * appId + ":" + openid) as 32 upper-case hex digits.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static String accessTokenFor(String appId, String openid) {
        return hex(UUID.nameUUIDFromBytes((appId + ":" + openid).getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(UUID uuid) {
        return uuid.toString().replace("-", "").toUpperCase();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String openid = hex(UUID.randomUUID());
        Map<String, String> response = new HashMap<String, String>();
        response.put("openid", openid);
        response.put("access_token", accessTokenFor(appId, openid));
        listener.onComplete(new JSONObject(response));
    }

    /** The stand-in starts no activity, so there is no result to take. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
