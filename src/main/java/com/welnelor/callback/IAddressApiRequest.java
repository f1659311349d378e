/*
 * Receives the raw reply string of an address request once it finishes.
 */
package com.welnelor.callback;

public interface IAddressApiRequest {
    void onAddressReceived(String response);
}
