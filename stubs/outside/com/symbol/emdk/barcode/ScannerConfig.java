/* Stand-in for Zebra EMDK (outside code that cannot be had here): the members the app calls, on one simulated scanner. */
package com.symbol.emdk.barcode;

public class ScannerConfig {
    public enum PickList { ENABLED, DISABLED }
    public enum IlluminationMode { ON, OFF }
    public enum PicklistEx { HARDWARE, SOFTWARE, DISABLED }

    public static class ImagerSpecific {
        public PickList pickList = PickList.DISABLED;
        public IlluminationMode illuminationMode = IlluminationMode.ON;
        public int beamTimer = 5000;
        public PicklistEx picklistEx = PicklistEx.DISABLED;
    }

    public static class CameraSpecific {
        public int beamTimer = 5000;
        public PicklistEx picklistEx = PicklistEx.DISABLED;
    }

    public static class LaserSpecific {
        public int beamTimer = 5000;
    }

    public static class ReaderSpecific {
        public ImagerSpecific imagerSpecific = new ImagerSpecific();
        public CameraSpecific cameraSpecific = new CameraSpecific();
        public LaserSpecific laserSpecific = new LaserSpecific();
    }

    public static class ReaderParams {
        public ReaderSpecific readerSpecific = new ReaderSpecific();
    }

    public ReaderParams readerParams = new ReaderParams();
}
