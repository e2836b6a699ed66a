/*
 * Immutable event-bus message carrying only whether an automatic login attempt succeeded.
 */
package com.lormetra.dwdhm.bean.eventbus;

public class AutoLoginEvent {
    private final boolean success;

    public AutoLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
