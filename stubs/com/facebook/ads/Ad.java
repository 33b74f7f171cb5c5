// Stand-in for Audience Network's Ad (the SDK is not served): the type its callbacks name.
package com.facebook.ads;

public interface Ad {
}
