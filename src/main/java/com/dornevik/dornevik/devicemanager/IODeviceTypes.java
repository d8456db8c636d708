/*
 * Pairs each device kind with a fixed integer id returned by getId: input devices use 0 to 8,
 * output devices 1000 and up, and NoDevice uses 9999.
 */
package com.dornevik.dornevik.devicemanager;

public enum IODeviceTypes {
    NoDevice(9999),
    FileAttachment(0),
    BarcodeScanner(1),
    Camera(2),
    MagneticStripReader(3),
    SketchPad(4),
    SignatureCapture(5),
    AudioRecorder(6),
    RFIDReader(7),
    FingerprintScanner(8),

    OutputFileViewer(1000),
    OutputPrinter(1001),
    OutputPDFWriter(1002),
    OutputAudioPlayer(1006),
    OutputRFIDWriter(1007);

    private final int screenTypeId;
    private IODeviceTypes(int id) {
        screenTypeId = id;
    }

    public int getId() {
        return screenTypeId;
    }
}
