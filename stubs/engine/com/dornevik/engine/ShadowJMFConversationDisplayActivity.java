/* Stand-in for the native library `abc` (see Engine): JMFConversationDisplayActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFConversationDisplayActivity;
import com.dornevik.dornevik.activities.JMFMessengerActivity;
import com.dornevik.dornevik.util.JMFClientInstantMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Implements(JMFConversationDisplayActivity.class)
public class ShadowJMFConversationDisplayActivity extends ShadowJMFActivity {

    /** The conversation's messages, which are read from now on. */
    @Implementation
    protected Object[] GetMessages(String conversationFrom) {
        List<Object[]> messages = Engine.conversations().getOrDefault(conversationFrom, new ArrayList<Object[]>());
        Object[] shown = new Object[messages.size()];
        for (int i = 0; i < shown.length; i++) {
            Object[] message = messages.get(i);
            message[4] = true;
            shown[i] = new JMFClientInstantMessage((String) message[0], (String) message[1], (String) message[2], (Boolean) message[3]);
        }
        return shown;
    }

    /** A new conversation (endpoint: the users) or an existing one (conversationTo) gets the message. */
    @Implementation
    protected void SendInstantMessage(String endpoint, String message, String conversationTo) {
        String to = conversationTo == null || conversationTo.isEmpty() ? endpoint : conversationTo;
        String from = Engine.loggedIn == null ? "" : Engine.loggedIn.lastUser;
        String date = JMFConversationDisplayActivity.isoFormat.format(new Date());
        Engine.conversations().computeIfAbsent(to, key -> new ArrayList<Object[]>()).add(new Object[]{from, message, date, true, true});
        JMFMessengerActivity.MessageReceived(to);
    }
}
