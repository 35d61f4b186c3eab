// Stand-in for recyclerview-animators' FadeInAnimator (jp.wasabeef:recyclerview-animators 2.x is not served); the support library's DefaultItemAnimator already fades items in and out.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInAnimator extends DefaultItemAnimator {
}
