/*
 * Stack of page fragments that also indexes each page id to the topmost fragment with that id, so
 * a page's position can be found by id. The peek, pop and push overrides route through the typed
 * methods to keep that index in step.
 */
package com.iqiyi.pui.page;

import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.LinkedHashMap;
import java.util.Stack;

public class PageStack extends Stack {

    private LinkedHashMap<Integer, PageFragment> pagesById = new LinkedHashMap<>();

    @Override
    public Object peek() {
        return peekPage();
    }

    @Override
    public Object pop() {
        return popPage();
    }

    @Override
    public Object push(Object item) {
        return pushPage((PageFragment) item);
    }

    public synchronized PageFragment popPage() {
        // Stack.pop throws EmptyStackException when empty; after a pop the id is remapped to the
        // next lower page with the same id, if any.
        PageFragment page =  (PageFragment) super.pop();
        if (page != null) {
            Integer id = page.getPageId();
            pagesById.remove(id);
            for (int i = size() - 1; i >= 0; i--) {
                PageFragment below = (PageFragment) get(i);
                if (below != null && id.equals(below.getPageId())) {
                    pagesById.put(id, below);
                    break;
                }
            }
        }
        return  page;
    }

    public PageFragment pushPage(PageFragment item) {
        if (item != null) {
            pagesById.put(item.getPageId(), item);
        }
        return (PageFragment) super.push(item);
    }

    public synchronized PageFragment peekPage() {
        PageFragment page = null;
        try {
            // An empty stack yields null instead of EmptyStackException.
            page = (PageFragment) super.peek();
        } catch (Exception e) {
            LogBuffer.log("PPageStack--> ", e.getMessage());
        }
        return page;
    }

    public int positionOfPage(int pageId) {
        int ret = -1;
        if (pagesById.containsKey(pageId)) {
            // search counts from the top starting at 1, so size minus it gives the index from the
            // bottom: in a stack of 3 the top page gives 3 - 1 = 2 and the bottom one 0; unknown
            // ids give -1.
            ret = search(pagesById.get(pageId));
            if (ret >= 0) {
                ret = size() -ret;
            }
        }
        return ret;
    }
}
