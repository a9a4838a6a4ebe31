/*
 * Holds one string constant, URL, set to a package-qualified key.
 */
package com.selbedex.android.feed;

public class FeedConstants {
	
	public static final String URL = "com.selbedex.android.feed.URL";
	
}
