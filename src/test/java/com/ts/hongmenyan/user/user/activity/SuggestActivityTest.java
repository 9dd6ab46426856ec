/*
 * Tests the feedback screen reached through menu position 6 of the personal centre. Sending with
 * no text is refused with a toast. Three pictures are then picked in two rounds through the
 * trailing add tile, text is typed, and the feedback is sent. The feedback record saved on the
 * Parse backend is read back by the current user id, and its content, type and image keys are
 * checked, including that every key names a stored object.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void sendsTheTextWithThePickedPictures() throws Exception {
        UserActivity centre = Centre.open("Ann");
        ((GridView) centre.findViewById(R.id.gv_user)).performItemClick(null, 6, 6);
        // The click on menu position 6 above must have started SuggestActivity.
        SuggestActivity suggest = open(centre, SuggestActivity.class);
        // Sending with no text must be refused, and the screen stays open.
        click(suggest, R.id.bt_suggest);
        assertEquals("请详细描述您的意见或建议!", ShadowToast.getTextOfLatestToast());

        RecyclerView pictures = suggest.findViewById(R.id.recyclerView);
        // While no picture is picked, position 0 holds only the add tile.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        Centre.pick(suggest, Centre.picture(Color.RED), Centre.picture(Color.BLUE));
        // Two picked pictures plus the add tile make 3 items, which puts the add tile at position
        // 2; the wait below lets that holder be laid out before it is clicked.
        assertEquals(3, pictures.getAdapter().getItemCount());
        await("the add tile", () -> pictures.findViewHolderForAdapterPosition(2) != null, 5);
        pictures.findViewHolderForAdapterPosition(2).itemView.performClick();
        Centre.pick(suggest, Centre.picture(Color.GREEN));
        // Three pictures plus the add tile make 4 items.
        assertEquals(4, pictures.getAdapter().getItemCount());
        Centre.type(suggest, R.id.et_suggest, "More tables, please.");
        click(suggest, R.id.bt_suggest);
        // The screen finishes only after sending; the longer wait allows for the picture uploads.
        await("the feedback sent", suggest::isFinishing, 20);

        ParseObject feedback = new ParseQuery<>("feedback").whereEqualTo("userId",
                ParseObject.createWithoutData("_User", AppConfig.currentUserId)).getFirst();
        assertEquals("More tables, please.", feedback.getString("content"));
        assertEquals("backAdvice", feedback.getParseObject("back_type").getObjectId());
        List<String> images = feedback.getList("images");
        // The three picked pictures must yield three image keys, none for the add tile, each under
        // hmy/sys/feedback/ and present in storage.
        assertEquals(3, images.size());
        for (String key : images) {
            assertTrue(key, key.startsWith("hmy/sys/feedback/") && Centre.stored(key));
        }
    }
}
