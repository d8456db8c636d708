/*
 * Lists the device classes, each with the fixed numeric id from 1 to 3 that getId returns.
 */
package com.dornevik.dornevik.util;

public enum SubPlatform {
    Desktop(1),
    Tablet(2),
    Handheld(3);

    private final int subPlatformId;
    SubPlatform(int subPlatformId) {
        this.subPlatformId = subPlatformId;
    }
    public int getId() {
        return subPlatformId;
    }
}
