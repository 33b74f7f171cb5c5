/*
 * Receives the gifts that PromotionUtils.loadGifts requests from the server.
 */
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface GiftLoadListener {
    void onGiftsLoaded(ArrayList<GiftEntity> gifts);
}
