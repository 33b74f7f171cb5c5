/*
 * Reads the gift list held by PromotionUtils and shows each title in a plain list row. A tapped
 * row's position is looked up in that same list to open that gift's store page. Every time the
 * screen is created, the gift badge is marked as dismissed, whether or not the user taps anything.
 */
package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;

/**
 * Lists the gifts held; a click opens the gift's store page. Seeing them dismisses the badge.
 */
public class GiftActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        // Final so the click listener reads the very list the titles came from; rows and gifts
        // share indexes one to one.
        final ArrayList<GiftEntity> gifts = PromotionUtils.getGifts();
        String[] titles = new String[gifts.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = gifts.get(i).getTitle();
        }
        ListView listView = findViewById(R.id.gift_list);
        // With no gifts the titles array is empty and the gift_empty view shows instead of an
        // empty list.
        listView.setEmptyView(findViewById(R.id.gift_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PromotionUtils.openStorePage(GiftActivity.this, gifts.get(position).getPackageName());
            }
        });
        // GiftBadgeActionView hides its count on its next refreshBadge, until setGifts brings a
        // new list and resets the flag.
        PromotionUtils.dismissGiftBadge();
    }
}
