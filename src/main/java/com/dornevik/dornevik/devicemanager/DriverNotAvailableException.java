/*
 * Checked exception that carries only a message string.
 */
package com.dornevik.dornevik.devicemanager;

class DriverNotAvailableException extends Exception {
    public DriverNotAvailableException(String s) {
        super(s);
    }
}
