// Stand-in for com.google.android.flexbox.FlexWrap (flexbox 1.0.0 is not served by Maven Central).
package com.google.android.flexbox;

public interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
    int WRAP_REVERSE = 2;
}
