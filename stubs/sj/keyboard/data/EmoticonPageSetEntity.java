// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.PageViewInstantiateListener;

/** An emoticon pack cut into pages of line x row cells. */
public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity> {

    public EmoticonPageSetEntity(List<EmoticonPageEntity> pages, String iconUri) {
        super(pages, iconUri);
    }

    public static class Builder<T> {
        private int line;
        private int row;
        private EmoticonPageEntity.DelBtnStatus showDelBtn = EmoticonPageEntity.DelBtnStatus.GONE;
        private List<T> emoticonList = new ArrayList<>();
        private PageViewInstantiateListener pageViewInstantiateListener;
        private String iconUri;

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus showDelBtn) {
            this.showDelBtn = showDelBtn;
            return this;
        }

        public Builder<T> setEmoticonList(List<T> emoticonList) {
            this.emoticonList = emoticonList;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewInstantiateListener pageViewInstantiateListener) {
            this.pageViewInstantiateListener = pageViewInstantiateListener;
            return this;
        }

        public Builder<T> setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        /** Cuts the list into pages; a shown delete key takes one cell of each page. */
        public EmoticonPageSetEntity<T> build() {
            List<EmoticonPageEntity> pages = new ArrayList<>();
            int perPage = line * row - (showDelBtn.isShow() ? 1 : 0);
            if (perPage <= 0) {
                perPage = Math.max(1, line * row);
            }
            int total = emoticonList == null ? 0 : emoticonList.size();
            for (int start = 0; start < total; start += perPage) {
                EmoticonPageEntity<T> page = new EmoticonPageEntity<>();
                page.setLine(line);
                page.setRow(row);
                page.setDelBtnStatus(showDelBtn);
                page.setEmoticonList(new ArrayList<>(emoticonList.subList(start, Math.min(total, start + perPage))));
                page.setIPageViewInstantiateItem(pageViewInstantiateListener);
                pages.add(page);
            }
            return new EmoticonPageSetEntity<>(pages, iconUri);
        }
    }
}
