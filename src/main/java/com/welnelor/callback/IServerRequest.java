/*
 * Receives the raw reply string of a finished server request.
 */
package com.welnelor.callback;

public interface IServerRequest {
    void onReceived(String response);
}
