// Stand-in for KProgressHUD's com.kaopiz.kprogresshud.Indeterminate (com.kaopiz:kprogresshud is not served by the registry).
package com.kaopiz.kprogresshud;

/** A spinner view the HUD can drive; the HUD sets its speed. */
public interface Indeterminate {
    void setAnimationSpeed(float scale);
}
