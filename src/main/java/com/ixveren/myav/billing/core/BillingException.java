/*
 * A checked exception that carries a BillingResult. Every constructor funnels into the (result,
 * cause) one, which uses the result's message as the exception message and keeps the result for
 * getError; a null result fails there.
 */
package com.ixveren.myav.billing.core;

@SuppressWarnings("javadoc")
public class BillingException extends Exception {
    BillingResult error;

    public BillingException(BillingResult error) {
        this(error, null);
    }

    public BillingException(int code, String message) {
        this(new BillingResult(code, message));
    }

    public BillingException(BillingResult error, Exception cause) {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public BillingException(int code, String message, Exception cause) {
        this(new BillingResult(code, message), cause);
    }

    public BillingResult getError() {
        return error;
    }
}
