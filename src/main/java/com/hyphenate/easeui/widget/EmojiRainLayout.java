/*
 * Rains emoji images as child views of this layout, each animated down from above the top.
 * startDropping posts a repeating task on the main looper that adds a batch per run. Images must
 * be added with addEmoji before starting. Setters take effect on the next batch.
 */
package com.hyphenate.easeui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emoji rain over the chat (the gift effect). While dropping, every dropFrequency ms it lets
 * {@code per} emojis fall from random places above the top to below the bottom, each fall taking
 * dropDuration ms; new drops stop after duration ms. stopDropping ends the rain at once.
 */
public class EmojiRainLayout extends FrameLayout {

    private final List<Integer> emojis = new ArrayList<>();
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int per = 6;
    private int duration = 8000;
    private int dropDuration = 2400;
    private int dropFrequency = 500;
    private int emojiSize;
    private long startTime;

    /**
     * The time check runs before each batch. With the defaults of 6 per batch, 500 ms apart for
     * 8000 ms, about 16 batches start at 0, 500 … 7500 ms, roughly 96 emojis. Views already
     * falling finish their fall afterwards.
     */
    private final Runnable dropTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - startTime >= duration) {
                return;
            }
            for (int i = 0; i < per; i++) {
                dropOne();
            }
            handler.postDelayed(this, dropFrequency);
        }
    };

    public EmojiRainLayout(Context context) {
        this(context, null);
    }

    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The emoji size is 36dp converted to pixels, e.g. 108 px at density 3.
        emojiSize = (int) (36 * context.getResources().getDisplayMetrics().density);
    }

    public void addEmoji(int resId) {
        emojis.add(resId);
    }

    public void setPer(int per) {
        this.per = per;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDropDuration(int dropDuration) {
        this.dropDuration = dropDuration;
    }

    public void setDropFrequency(int dropFrequency) {
        // The value is kept at 1 ms or more, so 0 or a negative value becomes 1.
        this.dropFrequency = Math.max(1, dropFrequency);
    }

    public void startDropping() {
        // With no images, random.nextInt(0) in dropOne would throw, so nothing starts.
        if (emojis.isEmpty()) {
            return;
        }
        // Removing any pending run first keeps a restart from running two posting chains at once.
        // Resetting the start time gives the restart a full duration.
        handler.removeCallbacks(dropTask);
        startTime = System.currentTimeMillis();
        handler.post(dropTask);
    }

    public void stopDropping() {
        handler.removeCallbacks(dropTask);
        // Walking from the last child down keeps each removal from shifting the indexes still to
        // visit.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.animate().cancel();
            removeView(child);
        }
    }

    private void dropOne() {
        final ImageView emoji = new ImageView(getContext());
        emoji.setImageResource(emojis.get(random.nextInt(emojis.size())));
        addView(emoji, new LayoutParams(emojiSize, emojiSize));
        // Random.nextInt needs a positive bound, so a layout narrower than one emoji gets 1 and
        // every x is 0.
        int width = Math.max(getWidth() - emojiSize, 1);
        emoji.setTranslationX(random.nextInt(width));
        emoji.setTranslationY(-emojiSize);
        // Each fall is linear over dropDuration ms and ends at a random rotation from -90 to 89
        // degrees.
        emoji.animate()
                .translationY(getHeight() + emojiSize)
                .rotation(random.nextInt(180) - 90)
                .setDuration(dropDuration)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // An emoji removes itself when its fall ends, so finished drops do not
                        // pile up as children.
                        removeView(emoji);
                    }
                })
                .start();
    }
}
