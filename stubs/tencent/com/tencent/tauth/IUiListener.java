/* Stand-in for the Tencent SDK sign-in: the listener login() answers (see Tencent). */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
