/*
 * Stand-in for the usage logger's event builder: it builds the event as a plain map of its fields.
 */
package com.htc.studio.software.BDILogger;

import java.util.HashMap;
import java.util.Map;

public class BDILogBuilder {
    private final Map<String, String> mEvent = new HashMap<String, String>();

    public static BDILogBuilder createEvent(String category, String action, String label, Long value) {
        BDILogBuilder builder = new BDILogBuilder();
        builder.mEvent.put("category", category);
        builder.mEvent.put("action", action);
        builder.mEvent.put("label", label);
        builder.mEvent.put("value", String.valueOf(value));
        return builder;
    }

    public Map<String, String> build() {
        return mEvent;
    }
}
