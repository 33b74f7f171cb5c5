/*
 * Checks PromotionUtils' static gift list, the gift screen that lists it and clears its badge, and
 * that rating the app starts a market intent. The gifts live in static state, so tearDown sets
 * them back to null after each test.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PromotionUtilsTest {

    @After
    public void tearDown() {
        PromotionUtils.setGifts(null);
    }

    @Test
    public void giftScreenListsTheGiftsAndDismissesTheirBadge() {
        // This relies on earlier tests having cleared the gifts in tearDown.
        assertFalse(PromotionUtils.hasGifts(RuntimeEnvironment.getApplication()));
        PromotionUtils.setGifts(new ArrayList<>(Arrays.asList(
                new GiftEntity("Editor", "com.example.editor"), new GiftEntity("Player", "com.example.player"))));
        assertTrue(PromotionUtils.hasGifts(RuntimeEnvironment.getApplication()));
        // Both gifts count as new, and the badge stays up until the gift screen opens.
        assertEquals(2, PromotionUtils.getNewGiftCount());
        assertFalse(PromotionUtils.isGiftBadgeDismissed());

        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.gift_list);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is the second gift's name, so the adapter keeps the given order and returns
        // names, not GiftEntity objects.
        assertEquals("Player", list.getAdapter().getItem(1));
        // Opening GiftActivity is the step that dismisses the badge.
        assertTrue(PromotionUtils.isGiftBadgeDismissed());
    }

    @Test
    public void rateAppOpensTheAppsStorePage() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        PromotionUtils.rateApp(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
    }
}
