package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.R;

/**
 * Loads a chat avatar from its url into a view; an empty url shows the default avatar.
 */
public class AvatarLoader {

    public static void loadAvatar(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ease_default_avatar);
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }
}
