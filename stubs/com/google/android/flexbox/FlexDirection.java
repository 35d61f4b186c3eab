// Stand-in for com.google.android.flexbox.FlexDirection (flexbox 1.0.0 is not served by Maven Central).
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
    int ROW_REVERSE = 1;
    int COLUMN = 2;
    int COLUMN_REVERSE = 3;
}
