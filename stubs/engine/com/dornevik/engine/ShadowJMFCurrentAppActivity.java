/* Stand-in for the native library `abc` (see Engine): JMFCurrentAppActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFCurrentAppActivity;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFCurrentAppActivity.class)
public class ShadowJMFCurrentAppActivity extends ShadowJMFActivity {

    @Implementation
    protected Object GetControls(int width, int height) throws Exception {
        return Engine.page(Engine.current);
    }

    @Implementation
    protected Object GetControlByName(String name, int width, int height) throws Exception {
        JSONObject step = Engine.current.step(name);
        return step == null ? null : Engine.control(Engine.current, step);
    }
}
