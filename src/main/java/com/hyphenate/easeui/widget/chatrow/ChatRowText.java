/*
 * Renders a text chat message. It inflates the received or sent layout by direction, fills the
 * text with smiley spans, then styles the bubble from the message's extra JSON. That JSON is
 * decoded twice: first as an ExtraMessage, then its msgContent as an EmotionMessage. A missing or
 * zero skin id gives the default bubble. Otherwise the skin is fetched from SkinManager, and Glide
 * loads its image as the bubble background. skinDisposable and skinTarget hold the previous bind's
 * pending work, so bindContent cancels them before restyling the same view.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.skin.SkinManager;
import com.hyphenate.easeui.skin.SkinResource;
import com.hyphenate.easeui.sound.SmileyParser;
import com.hyphenate.easeui.exception.NinePatchUtil;
import com.hyphenate.easeui.widget.EaseImageView;
import com.iqiyi.cola.chatsdk.api.model.EmotionMessage;
import com.iqiyi.cola.chatsdk.api.model.ExtraMessage;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import com.iqiyi.cola.util.DensityUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 文字显示样式，的聊天框适配
 */
public class ChatRowText extends ChatRow {

    private static final String TAG = "EaseChatRowText";

    private TextView messageText;
    /**
     * One Gson per row, reused for both decodes of the extra JSON.
     */
    private Gson gson = new Gson();
    private EaseImageView userHead;

    private RelativeLayout bubbleLayout;
    /**
     * Subscription of the latest skin lookup, disposed at the next bindContent so an earlier
     * message's skin cannot restyle this view.
     */
    private Disposable skinDisposable;
    /**
     * Glide target of the latest skin image, kept so the next bindContent can clear a load that is
     * still running.
     */
    private SimpleTarget<Bitmap> skinTarget;

    public ChatRowText(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        // 0 表示接收的消息
        inflater.inflate(message.getDirect() == 0 ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    /**
     * Both layouts must contain these ids, and bubble's parent must be a RelativeLayout, because
     * bindContent casts its layout params to RelativeLayout.LayoutParams.
     */
    @Override
    protected void findViews() {
        messageText = ((TextView) findViewById(R.id.tv_chatcontent));
        //文字内容的父布局
        bubbleLayout = (RelativeLayout) findViewById(R.id.bubble);
        userHead = (EaseImageView) findViewById(R.id.iv_userhead);
    }

    @Override
    public void bindContent() {
        // Without this, a skin lookup started for the previous message could still land and
        // recolor or re-background this row.
        if (skinDisposable != null) {
            skinDisposable.dispose();
        }
        // Only a skin image still loading is cleared: a loaded one is the bubble's background.
        if (skinTarget != null && skinTarget.getRequest() != null && !skinTarget.getRequest().isComplete()) {
            Glide.with(context).clear(skinTarget);
        }

        // The text is set whatever the bubble style. Empty content clears the TextView's previous
        // text.
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            // SmileyParser returns a Spannable, and BufferType.SPANNABLE keeps its spans on the
            // TextView.
            Spannable span = SmileyParser.parse(context, content);
            messageText.setText(span, TextView.BufferType.SPANNABLE);
        } else {
            messageText.setText("");
        }

        // Rows without extra data return here, so they show no bubble change.
        if (message.getExtra() == null) {
            return;
        }


        Log.d(TAG, "Extra:" + message.getExtra());
        // Gson returns null for empty input, which the next check turns into an early return with
        // the bubble left as it was.
        ExtraMessage extraMessage = gson.fromJson(message.getExtra(), ExtraMessage.class);

        if (extraMessage == null || extraMessage.getMsgContent() == null) {
            return;
        }
        Log.d(TAG, "getMsgContent:" + extraMessage.getMsgContent());
        // msgContent is itself a JSON string, so it is decoded a second time into the skin data.
        EmotionMessage emojiMessage = gson.fromJson(extraMessage.getMsgContent(), EmotionMessage.class);
        //extra not empty.
        if (emojiMessage == null || emojiMessage.getChatSkinResId() == null || emojiMessage.getChatSkinResId() == 0) {
            //没有聊天皮肤时使用默认气泡样式
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
            // Every default-style property is set explicitly so that values left by an earlier
            // skinned bind of this view are overwritten: zero padding, 20 dp minimum height, skin
            // color and skin background.
            layoutParams.setMargins(0, 0, 0, 0);
            bubbleLayout.setLayoutParams(layoutParams);

            messageText.setPadding(DensityUtil.dpToPx(getContext(), 15),
                    DensityUtil.dpToPx(getContext(), 5),
                    DensityUtil.dpToPx(getContext(), 15),
                    DensityUtil.dpToPx(getContext(), 5));
            // Both the TextView minimum and the View minimum are set, so the 40 dp floor holds on
            // either measure path.
            messageText.setMinHeight(DensityUtil.dpToPx(getContext(), 40));
            messageText.setMinimumHeight(DensityUtil.dpToPx(getContext(), 40));
            // Direction 0 takes the received drawable and text color; any other value takes the
            // sent ones.
            if (message.getDirect() == 0) {
                messageText.setTextColor(Color.parseColor("#4d4d4d"));
                bubbleLayout.setBackground(getResources().getDrawable(R.drawable.bg_chat_oppself));
            } else {
                messageText.setTextColor(Color.parseColor("#ffffff"));
                bubbleLayout.setBackground(getResources().getDrawable(R.drawable.bg_chat_userself));
            }
        } else {
            // The skin loads asynchronously. The callback below can run after the content text is
            // set at the start of bindContent, and it changes text color, minimum height, padding,
            // margins and background.
            Log.d(TAG, "textMessageWrapper:" + emojiMessage);

            // observeOn moves the callback to the main thread, since it touches views.
            skinDisposable = SkinManager.factory.getInstance(context).loadSkin(emojiMessage.getChatSkinResId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SkinResource>() {
                        @Override
                        public void accept(final SkinResource skinResource) throws Exception {
                            Log.d(TAG, "AndroidUrl:" + skinResource.getResUrl());
                            // If parseColor rejects the skin's color string it throws here, and
                            // RxJava routes that exception to the error consumer below.
                            messageText.setTextColor(android.graphics.Color.parseColor(skinResource.getTxtColor()));
                            // Skinned rows use a 20 dp minimum instead of the default 40 dp.
                            messageText.setMinHeight(DensityUtil.dpToPx(getContext(), 20));
                            messageText.setMinimumHeight(DensityUtil.dpToPx(getContext(), 20));
                            //当资源是空的时候，就直接放弃加载
                            if (TextUtils.isEmpty(skinResource.getResUrl())) {
                                // On an empty URL, the color and minimum height above still apply,
                                // but background, margins and padding keep their previous values.
                                return;
                            }
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            bubbleLayout.setLayoutParams(layoutParams);



                            // The text gets no padding of its own inside a skinned bubble.
                            messageText.setPadding(0, 0, 0, 0);

                            // The target is stored so the next bindContent can cancel this load if
                            // it has not completed.
                            skinTarget = Glide.with(context).asBitmap().load(skinResource.getResUrl()).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                    // For received rows the skin image is mirrored in every
                                    // layout direction: mirrorBitmap flips a plain bitmap, and the
                                    // auto-mirrored nine-patch flips as it reports right-to-left.
                                    if (message.getDirect() == 0) {
                                        if (NinePatchUtil.isNinePatchBitmap(resource)) {
                                            // The empty Rect gives this drawable zero padding.
                                            NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(getResources(), resource, resource.getNinePatchChunk(), new Rect(), "") {
                                                @Override
                                                public int getLayoutDirection() {
                                                    return View.LAYOUT_DIRECTION_RTL;
                                                }
                                            };
                                            ninePatchDrawable.setAutoMirrored(true);
                                            bubbleLayout.setBackground(ninePatchDrawable);
                                        } else {
                                            bubbleLayout.setBackground(new BitmapDrawable(getResources(), mirrorBitmap(resource)));
                                        }
                                        // The avatar's 15 dp top margin is set in both directions,
                                        // and only once the skin image has loaded.
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userHead.getLayoutParams();
                                        layoutParams.setMargins(0, DensityUtil.dpToPx(getContext(), 15), 0, 0);
                                        userHead.setLayoutParams(layoutParams);

                                    } else {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userHead.getLayoutParams();
                                        layoutParams.setMargins(0, DensityUtil.dpToPx(getContext(), 15), 0, 0);
                                        userHead.setLayoutParams(layoutParams);
                                        if (NinePatchUtil.isNinePatchBitmap(resource)) {
                                            NinePatchDrawable ninePatchDrawable = NinePatchUtil.createNinePatchDrawable(context, resource, "");
                                            bubbleLayout.setBackground(ninePatchDrawable);
                                        } else {
                                            bubbleLayout.setBackground(new BitmapDrawable(getResources(), resource));
                                        }

                                    }
                                }
                            });

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Skin lookup failures are only logged; the bubble keeps whatever
                            // style it had.
                            Log.e(TAG, "loadSkin failed", throwable);
                        }
                    });
        }
    }

    /**
     * Status 0 and 1 show the progress bar and hide the status view, 2 hides both, and 3 shows
     * only the status view. Other codes leave visibility unchanged.
     */
    @Override
    protected void updateStatus(ChatMessageInfo mInfo) {
        switch (mInfo.getStatus()) {
            case 0:
                initViews();
                break;
            case 1:
                showStatusSuccess();
                break;
            case 2:
                setupTimeAndAvatar();
                break;
            case 3:
                setClickListeners();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    private void setupTimeAndAvatar() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
    }

    private void setClickListeners() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void showStatusSuccess() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    /**
     * 水平镜像图片
     */
    public Bitmap mirrorBitmap(Bitmap original) {
        // Draws into a new ARGB_8888 bitmap of the same size and leaves the original untouched.
        Canvas canvas = new Canvas();
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        // Scale -1 maps x to -x, then translating by the width brings it back in range. For width
        // 100, source x 10 becomes -10, then 90.
        matrix.postTranslate(original.getWidth(), 0);
        canvas.drawBitmap(original, matrix, null);
        return result;
    }

    @Override
    protected void onBindExtra() {
    }

    @Override
    protected void onExtraData(String progress) {
    }

    /**
     * Nothing is released here; pending skin work is cancelled only at the next bindContent.
     */
    @Override
    protected void onRecycled() {
    }

}
