/*
 * Names the states of the sync button, each with a fixed id from 0 to 5 that getId returns.
 */
package com.dornevik.dornevik.util;

public enum SyncButtonState {
    Idle(0),
    Preparing(1),
    Transferring(2),
    Processing(3),
    IdleLastSyncFailed(4),
    IdleServerBusy(5);

    private final int syncStateId;
    SyncButtonState(int syncStateId) {
        this.syncStateId = syncStateId;
    }
    public int getId() {
        return syncStateId;
    }
}
