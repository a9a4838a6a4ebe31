package com.selbedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbedex.android.fragment.SelbedexWebViewFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A web page from the menu, fetched by the app from the shop server into its web view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {

    @Test
    public void theTermsAndSideMenuPagesComeFromTheShopServerAndAPhoneLinkOnlyOpensTheDialer() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.startSignedIn();
        home.completeMenuAction("webview", "terms");
        app.settle(1000);
        SelbedexWebViewFragment page = (SelbedexWebViewFragment) home.getSupportFragmentManager().findFragmentByTag("terms");
        final WebView web = (WebView) page.getView().findViewById(R.id.web_view);
        final String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8642/terms?mobile_app_request=true", url);

        // The web view asks the app for the page (off the main thread, as a WebView does).
        final WebViewClient client = shadowOf(web).getWebViewClient();
        final WebResourceResponse[] answer = new WebResourceResponse[2];
        Thread engine = new Thread(() -> answer[0] = client.shouldInterceptRequest(web, url));
        // A second page asked for at the same time gets its own answer.
        Thread second = new Thread(() -> answer[1] = client.shouldInterceptRequest(web, "http://127.0.0.1:8642/users/password/edit"));
        engine.start();
        second.start();
        for (int i = 0; i < 100 && (engine.isAlive() || second.isAlive()); i++) {
            app.settle(100);
        }
        assertFalse(engine.isAlive() || second.isAlive());
        String html = read(answer[0].getData());
        assertTrue(html, html.contains("<h1>Terms of use</h1>"));
        assertTrue(read(answer[1].getData()).contains("Open the app to choose a new password."));
        client.onPageFinished(web, url);
        assertFalse(page.getActivity().isFinishing());
        app.snap("terms");

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:18000000000"));
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18000000000", dial.getDataString());

        // The side menu's shipping and contact pages are left to the web view, which loads them from the shop server.
        for (Object[] footer : new Object[][] {{R.id.shipping, "<h1>Shipping and privacy</h1>"}, {R.id.contact_us, "<h1>Contact us</h1>"}}) {
            AccountTest.menu(home, (Integer) footer[0]);
            app.settle(1000);
            WebView shown = (WebView) home.getSupportFragmentManager().findFragmentByTag("contact").getView().findViewById(R.id.web_view);
            assertTrue(read(new URL(shadowOf(shown).getLastLoadedUrl()).openStream()).contains((String) footer[1]));
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
