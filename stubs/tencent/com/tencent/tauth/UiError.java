/* Stand-in for the Tencent SDK sign-in: the error passed to IUiListener.onError; the stand-in never fails. */
package com.tencent.tauth;

public class UiError {
}
