/*
 * Renders a gift notice from message content parsed as GiftMessage JSON. Glide loads an avatar
 * from the message's URL, a text line names the other party, and a gift icon is looked up as a
 * drawable resource by name. Sent and received gifts differ only in the title and which name is
 * shown, chosen by the message direction.
 */
package com.hyphenate.easeui.widget.chatrow;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.easeui.R;
import com.iqiyi.cola.chatsdk.api.model.GiftMessage;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import com.iqiyi.cola.chatsdk.source.GiftType;

public class GiftNoticeChatRow extends ChatRow {

    private Gson gson = new Gson();
    private TextView titleView;
    private TextView contentView;
    private ImageView avatarView2;
    private ImageView giftView;

    public GiftNoticeChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.ease_row_gift_notice_message, this);
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.tv1);
        contentView = (TextView) findViewById(R.id.tv2);
        avatarView2 = (ImageView) findViewById(R.id.avatar);
        giftView = (ImageView) findViewById(R.id.gift);
    }

    @Override
    public void bindContent() {

        // Nothing is bound when the content is empty, so the views keep their layout defaults.
        if (!TextUtils.isEmpty(message.getContent())) {
            GiftMessage giftMessage = gson.fromJson(message.getContent(), GiftMessage.class);
            // The icon name is taken from the FLOWER gift type and resolved to a drawable id
            // further down.
            GiftType giftType = GiftType.valueOf(GiftType.FLOWER.toString());
            String iconName = giftType.getIcon();
            // Direction 1 sets the title and names the recipient; any other direction leaves the
            // title untouched and names the sender.
            if (message.getDirect() == 1) {
                titleView.setText("您向");
            }
            Glide.with(activity).load(giftMessage.getUrl()).into(avatarView2);
            if (message.getDirect() == 1) {
                contentView.setText("“" + giftMessage.getToUserName() + "”送出了");
            } else {
                contentView.setText("“" + giftMessage.getFromUserName() + "”向您送出了");
            }
            // getIdentifier looks the name up among this app's drawables and returns 0 when none
            // matches.
            int resourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            Glide.with(activity).load(resourceId).into(giftView);
        }
    }

    @Override
    protected void onBindExtra() {

    }

    @Override
    protected void updateStatus(ChatMessageInfo current) {

    }

    @Override
    protected void onExtraData(String id) {

    }


    @Override
    protected void onRecycled() {

    }
}
