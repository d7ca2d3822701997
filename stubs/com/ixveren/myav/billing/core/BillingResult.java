// Part of the billing stand-in (see BillingClient): a store answer.
package com.ixveren.myav.billing.core;

/** A store response code and its message; code 0 is success. */
public class BillingResult {
    int code;
    String message;

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
