// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
package sj.keyboard.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.PageEntity;
import sj.keyboard.data.PageSetEntity;

/** The pages of every set added, in order, for the keyboard's emoticon pager. */
public class PageSetAdapter extends PagerAdapter {

    private final ArrayList<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    public void add(PageSetEntity pageSetEntity) {
        if (pageSetEntity != null) {
            mPageSetEntityList.add(pageSetEntity);
            notifyDataSetChanged();
        }
    }

    private PageEntity getPageEntity(int position) {
        for (PageSetEntity set : mPageSetEntityList) {
            List pages = set.getPageEntityList();
            if (position < pages.size()) {
                return (PageEntity) pages.get(position);
            }
            position -= pages.size();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity set : mPageSetEntityList) {
            count += set.getPageCount();
        }
        return count;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        PageEntity page = getPageEntity(position);
        View view = page == null ? null : page.instantiateItem(container, position, page);
        if (view == null) {
            return null;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
