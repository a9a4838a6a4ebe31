package com.selbedex.android.http;

import static org.junit.Assert.assertEquals;

import com.selbedex.android.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URL rules every request of the app rests on, with the settings the app ships. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {

    @Test
    public void urlsAreBuiltOnTheSettingsHost() {
        assertEquals("http://127.0.0.1:8642/cart", HttpClientHelper.getFullUrl("cart"));
        assertEquals("https://other.example/x", HttpClientHelper.getFullUrl("https://other.example/x"));
        assertEquals("a/b.json?x=1", HttpClientHelper.addJsonToUrl("a/b?x=1"));
        assertEquals("a/b.json", HttpClientHelper.addJsonToUrl("a/b"));
        AppConfig.getInstance().set("root_domain", "null");
        assertEquals("http://www.shop.example", HttpClientHelper.getServerRootUrl());
        assertEquals("http://notify.shop.example", HttpClientHelper.getServerRootUrl("notify"));
    }
}
