/*
 * Checks that a message sent to Ann in the SYSTEM conversation type collapses into one row of her
 * conversation list, and that tapping that row opens the sub-list of system conversations. Bob's
 * separate IM client sends the message while Ann's ImActivity watches her list. The sub-list must
 * then show the fixed system title and a row for Bob's message.
 */
package com.ts.hongmenyan.user.im.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.im.activity.ChatJobsTest.rows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.ImPeer;
import com.ts.hongmenyan.user.R;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list of one kind of conversations. */
@RunWith(RobolectricTestRunner.class)
public class SubConversationListActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @After
    public void imLogout() {
        RongIM.getInstance().logout();
    }

    @Test
    public void aSystemMessageGathersIntoOneRowThatOpensTheSystemConversations() throws Exception {
        // Fresh phone numbers give fresh accounts on each run, so no earlier conversations can add
        // rows to Ann's list.
        String me = newPhone(), other = newPhone();
        ParseUser ann = signUp(me, "secret1", "Ann");
        signUp(other, "secret1", "Bob");
        ImPeer bobsPhone = ImPeer.connect(other, "secret1");
        logIn(me, "secret1");
        ImActivity im = Robolectric.buildActivity(ImActivity.class).setup().get();
        // Bob sends to Ann's object id as the target, and the conversation type is SYSTEM rather
        // than PRIVATE, so the message lands in the gathered system row and not in a chat with
        // Bob.
        bobsPhone.send("SYSTEM", ann.getObjectId(), "RC:TxtMsg", new JSONObject().put("content", "Table 5 is ready"));

        ListView conversations = ChatJobsTest.find(im.findViewById(R.id.vp_im), ListView.class);
        await("the system row", () -> rows(conversations).contains("Table 5 is ready"), 20);
        // Position 0 is used because the awaited system row is expected to be first in this new
        // account's list.
        conversations.performItemClick(null, 0, 0);
        SubConversationListActivity list = open(im, SubConversationListActivity.class);
        assertEquals("系统消息", ((TextView) list.findViewById(R.id.tv_bar_title)).getText().toString());
        ListView rows = ChatJobsTest.find(list.findViewById(R.id.rong_content), ListView.class);
        // The sub-list row text is expected to read as the sender's name and then the content,
        // joined by "|".
        await("Bob's message", () -> rows(rows).contains("Bob|Table 5 is ready"), 20);
    }
}
