/* Stand-in for the native library `abc` (see Engine): JMFTextboxStep's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.controls.JMFTextboxStep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(JMFTextboxStep.class)
public class ShadowJMFTextboxStep extends ShadowViewGroup {

    @Implementation
    protected void RefreshTextBoxByName(String stepName) {
        ShadowJMFControl.refresh(stepName);
    }

    @Implementation
    protected void GetNext(String sessionID, boolean isBackwards) {
        ShadowJMFControl.next(sessionID, !isBackwards);
    }
}
