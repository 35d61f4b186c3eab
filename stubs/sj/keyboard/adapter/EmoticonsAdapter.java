// Stand-in for the emoticon keyboard library XhsEmoticonsKeyboard (package sj.keyboard, the app used a customised fork; served only by JitPack).
package sj.keyboard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

/**
 * The cells of one emoticon page: its emoticons, then the delete key where the page's DelBtnStatus
 * puts it. A display listener, when set, binds each cell; otherwise a tap reports the emoticon (or
 * the delete key) to the click listener.
 */
public class EmoticonsAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final EmoticonPageEntity<T> mEmoticonPageEntity;
    protected final EmoticonClickListener mOnEmoticonClickListener;
    protected EmoticonDisplayListener mOnDisPlayListener;
    protected final int mItemHeight;

    public EmoticonsAdapter(Context context, EmoticonPageEntity<T> emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        this.mContext = context;
        this.mEmoticonPageEntity = emoticonPageEntity;
        this.mOnEmoticonClickListener = onEmoticonClickListener;
        this.mItemHeight = EmoticonsKeyboardUtils.dip2px(context, 40);
    }

    public void setOnDisPlayListener(EmoticonDisplayListener mOnDisPlayListener) {
        this.mOnDisPlayListener = mOnDisPlayListener;
    }

    private List<T> emoticons() {
        return mEmoticonPageEntity.getEmoticonList();
    }

    /** The cell of the delete key, or -1 when the page has none. */
    private int delBtnPosition() {
        switch (mEmoticonPageEntity.getDelBtnStatus()) {
            case FOLLOW:
                return emoticons().size();
            case LAST:
                return Math.max(emoticons().size(), mEmoticonPageEntity.getLine() * mEmoticonPageEntity.getRow() - 1);
            default:
                return -1;
        }
    }

    @Override
    public int getCount() {
        int del = delBtnPosition();
        return del >= 0 ? del + 1 : emoticons().size();
    }

    @Override
    public Object getItem(int position) {
        return position < emoticons().size() ? emoticons().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(mContext, mItemHeight);
            convertView = viewHolder.rootView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final boolean isDelBtn = position == delBtnPosition();
        final Object emoticon = getItem(position);
        if (mOnDisPlayListener != null) {
            mOnDisPlayListener.onBindView(position, parent, viewHolder, emoticon, isDelBtn);
        } else {
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEmoticonClickListener != null) {
                        mOnEmoticonClickListener.onEmoticonClick(emoticon, 0, isDelBtn);
                    }
                }
            });
        }
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public LinearLayout ly_root;
        public ImageView iv_emoticon;

        ViewHolder(Context context, int itemHeight) {
            ly_root = new LinearLayout(context);
            ly_root.setGravity(Gravity.CENTER);
            iv_emoticon = new ImageView(context);
            iv_emoticon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int icon = itemHeight * 3 / 4;
            ly_root.addView(iv_emoticon, new LinearLayout.LayoutParams(icon, icon));
            ly_root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            rootView = ly_root;
        }
    }
}
