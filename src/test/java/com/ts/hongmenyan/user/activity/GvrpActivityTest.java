/*
 * Opens the help centre from the user centre's grid and checks the web screen's title bar and the
 * URL its WebView loaded. It then fetches each of the three configured pages over HTTP and
 * confirms each is served as HTML with the expected title. The live title check ties each URL in
 * AppConfig to the page it should show, which the Robolectric WebView shadow cannot do because it
 * only reports the URL it was given.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.user.activity.UserActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GvrpActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void theHelpCentreShowsTheServedPage() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1", "Fay");
        MainActivity main = open(logIn(phone, "secret1"), MainActivity.class);
        click(main, R.id.main_bottom_rl_mine);
        UserActivity centre = open(main, UserActivity.class);
        GridView menu = centre.findViewById(R.id.gv_user);
        menu.performItemClick(menu, 8, 8); // 帮助中心 in the partner menu
        GvrpActivity help = open(centre, GvrpActivity.class);

        assertEquals("帮助中心", ((TextView) help.findViewById(R.id.tv_bar_title)).getText().toString());
        assertEquals(AppConfig.helpUrl, shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        // The pages: the help centre, the user agreement (registration), the partner agreement.
        String[][] pages = {{AppConfig.helpUrl, "帮助中心"}, {AppConfig.userAgreementUrl, "用户服务协议"},
                {AppConfig.partnerAgreementUrl, "合作伙伴协议"}};
        for (String[] page : pages) {
            HttpURLConnection connection = (HttpURLConnection) new URL(page[0]).openConnection();
            // The URL is the assertion message, so a failure names the page.
            assertEquals(page[0], 200, connection.getResponseCode());
            assertTrue(connection.getContentType().startsWith("text/html"));
            // The \A delimiter makes Scanner return the whole stream as a single token.
            String html = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("<title>" + page[1] + "</title>"));
        }
    }
}
