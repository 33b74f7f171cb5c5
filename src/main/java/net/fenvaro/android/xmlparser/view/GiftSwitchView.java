/*
 * Cycles a text view through gift titles. setGifts shows the first title at once and, for two or
 * more gifts, posts a runnable that reposts itself and advances one title every SWITCH_INTERVAL,
 * wrapping at the end. release removes that runnable. setGifts calls release first, so a second
 * call never leaves two cycles running.
 */
package net.fenvaro.android.xmlparser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftEntity;

/**
 * Shows the gifts' titles one after another.
 */
public class GiftSwitchView extends AppCompatTextView {
    private static final long SWITCH_INTERVAL = 3000;

    private List<GiftEntity> gifts = new ArrayList<>();
    private int index;
    private final Runnable switcher = new Runnable() {
        @Override
        public void run() {
            // index + 1 wraps in showGift, so with three gifts the titles go 0, 1, 2, 0, 1.
            showGift(index + 1);
            postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifts(List<GiftEntity> gifts) {
        release();
        this.gifts = gifts;
        if (gifts.isEmpty()) {
            setText(null);
            return;
        }
        showGift(0);
        if (gifts.size() > 1) {
            postDelayed(switcher, SWITCH_INTERVAL);
        }
    }

    private void showGift(int position) {
        // Modulo keeps the index inside the list; an empty list never gets here because setGifts
        // returns before showing.
        index = position % gifts.size();
        setText(gifts.get(index).getTitle());
    }

    /**
     * Stops the switching.
     */
    public void release() {
        removeCallbacks(switcher);
    }
}
