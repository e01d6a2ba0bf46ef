/*
 * Checks two help screens reached from the main drawer. Picking the third row of the how-it-works
 * list starts the tutorial on that same page. The terms row loads the stub server's terms URL into
 * a web view. The page is then fetched over HTTP to confirm that the server answers with status
 * 200 and the expected heading.
 */
package com.bralevex.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralevex.android.Harness;
import com.bralevex.android.R;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.TutorialActivity;
import com.bralevex.stub.Member;
import com.bralevex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void howItWorksOpensTheChosenPageAndTermsShowTheTermsPage() throws Exception {
        StubServer server = Harness.server();
        Member member = server.addMember("help" + System.nanoTime() + "@mail.test", null, "secret1", "Hal");
        member.filled = true;
        MainActivity main = Harness.openMain(member);

        Harness.drawerRow(main, R.string.how);
        ListView pages = main.findViewById(R.id.listview);
        // Position 2 is the third row, and the same index is expected as the ViewPager's current
        // item in the started tutorial.
        pages.performItemClick(null, 2, 2);
        // Robolectric records started activities instead of launching them, so the intent is read
        // from the application shadow and the tutorial is built from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) tutorial.findViewById(R.id.viewPager)).getCurrentItem());

        Harness.drawerRow(main, R.string.drawer_terms);
        WebView web = main.findViewById(R.id.webview);
        // The shadow only records the requested URL, so the content is checked by the direct
        // request below.
        assertEquals(server.termsUrl(), shadowOf(web).getLastLoadedUrl());
        HttpURLConnection page = (HttpURLConnection) new URL(server.termsUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Terms and Conditions"));
        }
    }
}
