/*
 * Covers the messenger: the conversation list read through its private field, the "+" flow through
 * Select Users to a new conversation, sending a message, and deleting a conversation from the
 * list's right edge. The helpers turn a row index into touch coordinates from the same Util sizes
 * the views use, so rows are hit in their middle whatever the screen size.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dornevik.dornevik.activities.JMFConversationDisplayActivity;
import com.dornevik.dornevik.activities.JMFMenuActivity;
import com.dornevik.dornevik.activities.JMFMessengerActivity;
import com.dornevik.dornevik.activities.JMFSelectUsersActivity;
import com.dornevik.dornevik.util.JMFClientInstantMessage;
import com.dornevik.dornevik.util.JMFClientInstantMessageConversation;
import com.dornevik.dornevik.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    static Object[] conversations(Activity messenger) {
        // Reads the private conversations field of the screen's root view by reflection; the cast
        // to Object[] happens at the return.
        return ReflectionHelpers.getField(root(messenger), "conversations");
    }

    /** Taps a row of the conversation list; x near the right edge is the delete area. */
    static Activity tapConversation(Activity messenger, int row, boolean delete) {
        View list = find(messenger, "DropDownList");
        // The row count is the list height divided by one row step (toolbar height plus a
        // sixteenth, rounded); integer division drops a partial row.
        int rows = (list.getHeight()) / Math.round(Util.toolbarHeight + Util.oneSixteenth);
        // The border is taken off before the height is split, so a 400-pixel list with a 100-pixel
        // step and a border rounding to 2 gives 4 rows of 99.5, and row 1's centre at 149.25.
        float rowHeight = (list.getHeight() - Math.round(Util.textBoxBorderWidth)) / (float) rows;
        return tap(list, delete ? list.getWidth() - 8 : 8, (row + 0.5f) * rowHeight);
    }

    /** Checks the user in that row of Select Users. */
    static void checkUser(Activity select, int row) {
        // Rows of Select Users are one top-bar height tall, so y sits in the middle of the given
        // row.
        tap(find(select, "SelectMainArea"), 8, (row + 0.5f) * Util.topBarHeight);
    }

    @Test
    public void conversationsAreListedStartedSentToAndDeleted() throws Exception {
        Activity screen = LoginTest.menuButton(LoginTest.menu(), 3);
        assertTrue(screen instanceof JMFMessengerActivity);
        JMFClientInstantMessageConversation first = (JMFClientInstantMessageConversation) conversations(screen)[0];
        assertEquals("alice", first.GetDisplayName());
        // The first conversation comes with two unread messages, and the list must report both.
        assertEquals(2, first.GetTotalMessagesUnread());

        // A tap below the last conversation does nothing.
        assertTrue(tapConversation(screen, 1, false) instanceof JMFMessengerActivity);

        // "+": Cancel opens nothing; two users and Done open a conversation with both.
        screen = topBarRight(screen);
        assertTrue(screen instanceof JMFSelectUsersActivity);
        screen = topBarLeft(screen);
        assertTrue(screen instanceof JMFMessengerActivity);
        screen = topBarRight(screen);
        // Rows 1 and 2 are checked; the resulting "to" holds their names joined by a comma, in
        // that order.
        checkUser(screen, 1);
        checkUser(screen, 2);
        screen = topBarRight(screen);
        assertTrue(screen instanceof JMFConversationDisplayActivity);
        assertEquals("bob,carol", JMFMessengerActivity.to);

        // Send: the message shows as the local user's bubble, with its time.
        field(screen, 0).setText("On my way");
        screen = tap(find(screen, "SendButton"), 2, 2);
        Object[] messages = ReflectionHelpers.getField(find(screen, "JMFMessageViewer"), "messages");
        assertEquals(1, messages.length);
        assertEquals(true, ReflectionHelpers.getField(messages[0], "isLocal"));
        // A message dated in another form shows that date as it came.
        JMFClientInstantMessage other = new JMFClientInstantMessage("alice", "Hi", "yesterday", false);
        // DrawMessage is given a null first argument and a date string that is not a time, and
        // must still return a positive size.
        assertTrue(other.DrawMessage(null, 0, 500) > 0);

        // Back in the list, both conversations; the delete area removes one.
        screen = topBarLeft(screen);
        // The array holds three entries at this point, and the delete below leaves two.
        assertEquals(3, conversations(screen).length);
        // Declared final so the lambda below can capture it; await keeps following the app until
        // the delete is applied.
        final Activity list = tapConversation(screen, 0, true);
        screen = await(() -> conversations(list).length == 2);
        assertEquals("bob,carol", ((JMFClientInstantMessageConversation) conversations(screen)[0]).GetConversationTo());

        assertTrue(topBarLeft(screen) instanceof JMFMenuActivity);
    }
}
