/* Stand-in for the native library `abc` (see Engine): CustomNumpadActivity's native method. */
package com.dornevik.engine;

import com.dornevik.dornevik.numberkeypad.CustomNumpadActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(CustomNumpadActivity.class)
public class ShadowCustomNumpadActivity extends ShadowActivity {

    @Implementation
    protected void SetStepValue(String sessionID, String stepName, String value) {
        ShadowJMFControl.update(Engine.session(sessionID), stepName, value);
    }
}
