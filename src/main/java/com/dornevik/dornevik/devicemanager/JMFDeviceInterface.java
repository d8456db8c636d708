/*
 * Contract for a device: identity and availability queries, blocking input, output sending and
 * closing.
 */
package com.dornevik.dornevik.devicemanager;

public interface JMFDeviceInterface {
    String GetName();
    int GetDeviceType();
    String GetVersionAndAuthor();
    boolean GetAvailableAndReady();

    Object[] InputGetData(Object previousValue, int maxSize) throws Exception;
    int OutputSendData(Object[] outputDataArray) throws Exception;

    void Close() throws Exception;

}
