/*
 * Builds About and PortalView directly rather than through the account screen: one test compares
 * the name and version texts with string resources, the other reads the URL the portal WebView
 * last loaded.
 */
package com.sylanex.oxmaint.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.helps_support.guide.PortalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account's About and web-portal entries. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        About activity = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Version " + activity.getString(R.string.app_version),
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void portalViewLoadsThePortalLoginPage() {
        PortalView activity = Robolectric.buildActivity(PortalView.class).setup().get();
        // The WebView is expected as the first child of android.R.id.content, meaning it is the
        // content view itself; a wrapping layout would make the cast fail.
        WebView shown = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the last loadUrl call without any network access.
        assertEquals("https://portal.example/portal/login.html", shadowOf(shown).getLastLoadedUrl());
    }
}
