/*
 * Checks under Robolectric that PrivacyActivity, once created, started and resumed, shows a
 * WebView as its content and loads the privacy policy URL string resource into it.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.filter.hdcamera.prok.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void showsThePolicyPage() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cast expects a WebView as the first child of the content view; any other root view
        // would throw ClassCastException here.
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(webView).getLastLoadedUrl());
    }
}
