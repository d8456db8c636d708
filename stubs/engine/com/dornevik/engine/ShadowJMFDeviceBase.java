/* Stand-in for the native library `abc` (see Engine): JMFDeviceBase's native method, input that a device pushes. */
package com.dornevik.engine;

import com.dornevik.dornevik.devicemanager.JMFDeviceBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFDeviceBase.class)
public class ShadowJMFDeviceBase {

    /** A scan goes into the focused step of the current app. */
    @Implementation
    protected static void JNINotifyInputReceived(String deviceId, Object resultArray) {
        Engine.Session session = Engine.current;
        if (session != null && session.currentStep != null) {
            ShadowJMFControl.update(session, session.currentStep, (String) ((Object[]) resultArray)[1]);
        }
    }
}
