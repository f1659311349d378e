/*
 * Passes a status string back to the implementer through one callback.
 */
package com.welnelor.callback;

public interface ISuccessDialog {
    void onSuccessCallback(String status);
}
