/*
 * Tests the share screen reached through menu position 7 of the personal centre: sharing to five
 * platforms, and inviting a phone contact by SMS through the contacts list. PhoneContacts is
 * registered as the contacts provider and always answers with one mobile and one landline row. It
 * throws SecurityException unless READ_CONTACTS is granted, so the tests cover both a permission
 * granted up front and one granted at the runtime prompt. Both tests expect only the mobile to be
 * listed, and the second also expects the screen to close the cursor it read.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.ListView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.activity.TongxunlvActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The phone's contacts: a mobile and a landline number, read only with the permission, as on a phone. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Holds the cursor returned by the latest query, so a test can check afterwards that the
         * reading screen closed it.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Mirrors the platform's check: without READ_CONTACTS the query fails instead of
            // returning rows, so a screen that queries before it holds the permission breaks the
            // test.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("reading contacts requires " + Manifest.permission.READ_CONTACTS);
            }
            // Uri, projection, selection and order are all ignored, so every query gets both rows
            // in these six columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY,
                    Phone.NAME_RAW_CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY});
            // The landline row is expected to be left out of the list, and the spaces in this
            // mobile number must be gone from the SMS address (138 0013 8000 becomes 13800138000).
            cursor.addRow(new Object[]{"Bob", "138 0013 8000", "Bob", 1, 0, "b"});
            cursor.addRow(new Object[]{"Office", "010 6552 9988", "Office", 2, 0, "o"});
            last = cursor;
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it keeps no other state.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void sharesToAPlatformAndInvitesAPhoneContactBySms() throws Exception {
        // Puts PhoneContacts under the ContactsContract authority, so the app's contacts queries
        // reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The permission is granted before any screen opens, so the contacts list can load without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        UserActivity centre = Centre.open("Ann");
        ((GridView) centre.findViewById(R.id.gv_user)).performItemClick(null, 7, 7);
        // The click on menu position 7 above must have started ShareActivity.
        ShareActivity share = open(centre, ShareActivity.class);
        int[] platforms = {R.id.search_weixin, R.id.search_moments, R.id.search_qq, R.id.search_qq_qzone, R.id.search_weibo};
        // Each platform button is clicked once, and each is expected to raise one toast: five in
        // all, the last reading 发送成功！.
        for (int platform : platforms) {
            click(share, platform);
        }
        await("five shares", () -> ShadowToast.shownToastCount() == 5, 10);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

        click(share, R.id.search_tongxunlv);
        TongxunlvActivity contacts = open(share, TongxunlvActivity.class);
        ListView list = contacts.findViewById(R.id.lv_tongxunlv);
        // Of the two provider rows only the mobile is listed, so the count is 1.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // Tapping the single entry must start an SMS intent addressed to that number, with a body
        // that carries the download address.
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("下载地址"));
    }

    @Test
    public void contactsAllowedAtThePromptAreListed() throws Exception {
        // No permission is granted in this test, so the contacts screen must ask for it before it
        // reads.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        UserActivity centre = Centre.open("Ann");
        ((GridView) centre.findViewById(R.id.gv_user)).performItemClick(null, 7, 7);
        ShareActivity share = open(centre, ShareActivity.class);
        click(share, R.id.search_tongxunlv);
        TongxunlvActivity contacts = open(share, TongxunlvActivity.class);
        // Answers the runtime prompt with allow; the list must then load the same single entry as
        // in the test above.
        answerPermissions(contacts, true);
        assertEquals(1, ((ListView) contacts.findViewById(R.id.lv_tongxunlv)).getCount());
        // The cursor PhoneContacts handed out must be closed once the screen has read it.
        assertTrue(PhoneContacts.last.isClosed());
    }
}
