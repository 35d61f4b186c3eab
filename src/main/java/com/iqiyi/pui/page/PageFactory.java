/*
 * Maps integer page keys to fragment classes and builds a fresh fragment for a key on demand,
 * tagging it with that key as its page id.
 */
package com.iqiyi.pui.page;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.LinkedHashMap;

public class PageFactory {
    private LinkedHashMap<Integer, Class<? extends PageFragment>> pageClasses = new LinkedHashMap<Integer, Class<? extends PageFragment>>();

    public PageFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * The = null initializer runs before the constructor body, so the activity assigned in the
     * constructor is kept.
     */
    private Activity activity = null;

    public BasePageFragment createPage(int key) {
        BasePageFragment page = null;
        // Unregistered keys yield null, and so does any instantiation or cast failure, which is
        // only logged; the class must extend BasePageFragment for the cast to pass.
        Class<? extends PageFragment> fragmentClass = pageClasses.get(key);
        if (fragmentClass != null) {
            try {
                page = (BasePageFragment) Fragment.instantiate(activity, fragmentClass.getName());
                if (page != null) {
                    page.setPageId(key);
                }
            } catch (Exception e) {
                LogBuffer.logFormat("error", "generateUIPage e:%s", e.toString());
            }
        }
        return page;
    }

    public void registerPage(int key, Class<? extends PageFragment> pageClass){
        pageClasses.put(key, pageClass);
    }

    public void clearPages() {
        pageClasses.clear();
    }
}
