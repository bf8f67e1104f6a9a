// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.core.exception;

/** A request the service refused. */
public class QBResponseException extends Exception {

    public QBResponseException(String message) {
        super(message);
    }
}
