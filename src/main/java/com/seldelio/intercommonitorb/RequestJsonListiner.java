/*
 * Callback for NetworkRequest.Get results; isError decides which of the two strings is set.
 */
package com.seldelio.intercommonitorb;

public interface RequestJsonListiner {
    void OnResponse(String message, boolean isError, String errorMessage);
}
