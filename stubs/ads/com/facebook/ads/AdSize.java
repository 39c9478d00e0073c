// Stand-in for Facebook Audience Network (not rebuilt here): the standard 50 dp banner size.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
