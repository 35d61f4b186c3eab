// Stand-in for KProgressHUD's com.kaopiz.kprogresshud.Determinate (com.kaopiz:kprogresshud is not served by the registry).
package com.kaopiz.kprogresshud;

/** A progress view the HUD can drive; the HUD sets its maximum and its progress. */
public interface Determinate {
    void setMax(int max);

    void setProgress(int progress);
}
