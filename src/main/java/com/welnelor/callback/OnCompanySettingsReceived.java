/*
 * Delivers the raw reply string of a company settings request.
 */
package com.welnelor.callback;

public interface OnCompanySettingsReceived {
    void settingsReceived(String response);
}
