// Stand-in for the QQ SDK's UiError: what went wrong with a QQ request.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
