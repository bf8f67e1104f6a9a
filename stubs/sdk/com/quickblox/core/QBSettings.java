// Stand-in for the QuickBlox SDK, written for this project.
package com.quickblox.core;

import android.content.Context;

import com.quickblox.QBService;

/** The SDK's set-up: sessions can be made only after {@link #init}. */
public class QBSettings {

    private static final QBSettings INSTANCE = new QBSettings();

    private QBSettings() {
    }

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context. */
    public QBSettings init(Context context) {
        Context application = context.getApplicationContext();
        QBService.get().setApplicationContext(application != null ? application : context);
        return this;
    }
}
