// Stand-in for Firebase, written for this project.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push: its data. */
public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Builds a push to a destination. */
    public static class Builder {

        private final String to;
        private final Map<String, String> data = new HashMap<String, String>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /**
         * The destination given to the Builder is dropped here, unlike Firebase, whose built
         * message keeps it for getTo.
         */
        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
