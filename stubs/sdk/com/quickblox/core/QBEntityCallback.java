// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

/** The answer to an asynchronous request; called on the main looper. */
public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onError(QBResponseException e);
}
