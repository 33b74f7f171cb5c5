/*
 * Exercises PromotionHelper's exit dialog under Robolectric: what each button does, and how
 * release hands a dialog that is still open on to the next activity. The helper keeps its state in
 * static fields, so tearDown runs after every test to keep one test's dialog from reaching the
 * next.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.filter.hdcamera.prok.PlainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromotionHelperTest {

    @After
    public void tearDown() {
        // The helper's state is static: close the dialog and drop what release leaves pending.
        PromotionHelper.release();
        PromotionHelper.showPendingDialog(null);
    }

    @Test
    public void exitDialogFinishesTheActivityOnlyOnYes() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();

        PromotionHelper.showExitDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The check comes only after the main looper is idled, so anything the click posted there
        // has run; the negative button must leave the activity running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // A second dialog can open on the same activity because the negative answer did not finish
        // it.
        PromotionHelper.showExitDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExitDialogOpenAtReleaseIsShownAgainOnTheNextScreen() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        PromotionHelper.showExitDialog(activity);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();

        // release must dismiss the open dialog and still record it as pending, as the next two
        // assertions check.
        PromotionHelper.release();
        assertFalse(first.isShowing());
        assertTrue(PromotionHelper.hasPendingDialog());

        PlainActivity next = Robolectric.buildActivity(PlainActivity.class).setup().get();
        PromotionHelper.showPendingDialog(next);
        assertFalse(PromotionHelper.hasPendingDialog());
        // The next screen must get a newly built dialog, not the dismissed one, and that dialog
        // must be showing.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
