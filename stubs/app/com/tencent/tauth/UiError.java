// Stand-in for the QQ sign-in SDK's error type (com.tencent.tauth.UiError). The stand-in SDK
// never fails, so it only names the type IUiListener.onError takes.
package com.tencent.tauth;

/**
 * Empty here; the SDK's UiError carries an error code, a message and a detail.
 */
public class UiError {
}
