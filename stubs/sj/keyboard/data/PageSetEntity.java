// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

/** A set of pages (one emoticon pack) with the icon that stands for it. */
public class PageSetEntity<T extends PageEntity> {

    protected final List<T> mPageEntityList;
    protected final String mIconUri;

    public PageSetEntity(List<T> pageEntityList, String iconUri) {
        this.mPageEntityList = pageEntityList == null ? new ArrayList<T>() : pageEntityList;
        this.mIconUri = iconUri;
    }

    public List<T> getPageEntityList() {
        return mPageEntityList;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public int getPageCount() {
        return mPageEntityList.size();
    }
}
