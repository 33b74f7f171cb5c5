// Stand-in for Google Play Billing's Purchase (the billing library is not served): a type only, the stand-in client makes none.
package com.android.billingclient.api;

public class Purchase {
    private Purchase() {
    }
}
