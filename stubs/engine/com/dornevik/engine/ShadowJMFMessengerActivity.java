/* Stand-in for the native library `abc` (see Engine): JMFMessengerActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFMessengerActivity;
import com.dornevik.dornevik.util.JMFClientInstantMessageConversation;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

@Implements(JMFMessengerActivity.class)
public class ShadowJMFMessengerActivity extends ShadowJMFActivity {

    @Implementation
    protected Object[] GetConversations() {
        Object[] conversations = new Object[Engine.conversations().size()];
        int i = 0;
        for (Map.Entry<String, List<Object[]>> conversation : Engine.conversations().entrySet()) {
            int unread = 0;
            for (Object[] message : conversation.getValue()) {
                if (!(Boolean) message[4]) unread++;
            }
            String name = conversation.getKey().replace(",", ", ");
            conversations[i++] = new JMFClientInstantMessageConversation(conversation.getKey(), name, conversation.getValue().size(), unread);
        }
        return conversations;
    }

    @Implementation
    protected Object[] GetUserList() {
        JSONArray users = Engine.data().optJSONArray("users");
        String[] list = new String[users.length()];
        for (int i = 0; i < list.length; i++) list[i] = users.optString(i);
        return list;
    }

    @Implementation
    protected void CancelConversation(String to) {
        Engine.conversations().remove(to);
        JMFMessengerActivity.MessageReceived(null);
    }

    @Implementation
    protected void DoneMessengerLogs() {
        JMFActivity.switchScreen(2, Engine.loggedIn != null);
    }
}
