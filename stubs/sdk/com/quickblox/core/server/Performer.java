// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.core.server;

import com.quickblox.QBService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.util.concurrent.Callable;

/** A request to the service, run at once by {@link #perform()} or with a callback. */
public class Performer<T> {

    private final Callable<T> work;

    /** Made by the stand-in's request classes only. */
    protected Performer(Callable<T> work) {
        this.work = work;
    }

    public T perform() throws QBResponseException {
        try {
            return work.call();
        } catch (QBResponseException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new QBResponseException(String.valueOf(e.getMessage()));
        }
    }

    /** Runs the request now and posts its answer to the main looper. */
    public void performAsync(final QBEntityCallback<T> callback) {
        T result = null;
        QBResponseException error = null;
        try {
            result = perform();
        } catch (QBResponseException e) {
            error = e;
        }
        if (callback == null) {
            return;
        }
        final T success = result;
        final QBResponseException failure = error;
        QBService.get().post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onSuccess(success, new android.os.Bundle());
                }
            }
        });
    }
}
