/*
 * Shows a file message whose content is read as a local file path. The row displays the file's
 * name and formatted size, and for received messages whether the file already exists on disk. The
 * layout is picked by direction, with 0 for received. updateStatus maps status 0 to 3 to the
 * progress bar, the percentage text and the status icon. It hides them with INVISIBLE, so they
 * keep their space in the layout.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

import java.io.File;

public class FileChatRow extends ChatRow {
    public FileChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected TextView fileStateView;

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.getDirect() == 0 ?
                R.layout.ease_row_received_file : R.layout.ease_row_sent_file, this);
    }

    @Override
    protected void findViews() {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileStateView = (TextView) findViewById(R.id.tv_file_state);
        // Base field assigned here because the file layouts may hold a percentage view; it can
        // still be null, so the status methods check it.
        percentageView = findViewById(R.id.percentage);
    }

    @Override
    protected void bindContent() {
        String filePath = message.getContent();
        // A null path shows an empty name and size. A path to a missing file has length 0, so its
        // size shows as zero.
        File contentFile = filePath == null ? null : new File(filePath);
        fileNameView.setText(contentFile == null ? "" : contentFile.getName());
        fileSizeView.setText(contentFile == null ? ""
                : Formatter.formatFileSize(getContext(), contentFile.length()));
        // Only received rows set the download state; sent rows keep the text from their layout.
        if (message.getDirect() == 0) {
            File file = new File(filePath);
            if (file.exists()) {
                fileStateView.setText(R.string.Have_downloaded);
            } else {
                fileStateView.setText(R.string.Did_not_download);
            }
        }
    }

    @Override
    protected void updateStatus(ChatMessageInfo message) {
        // Status 1 differs from 0 only by showing the percentage text; values outside 0 to 3
        // change nothing.
        switch (message.getStatus()) {
            case 0:
                showSendingState();
                break;
            case 1:
                showLoadingState();
                break;
            case 2:
                hideStatus();
                break;
            case 3:
                showFailedState();
                break;
        }
    }

    /**
     * progressBar is used without a null check, so each file layout must contain it;
     * percentageView and statusView are optional.
     */
    private void showSendingState() {
        progressBar.setVisibility(View.VISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(View.INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideStatus() {
        progressBar.setVisibility(View.INVISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(View.INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    private void showFailedState() {
        progressBar.setVisibility(View.INVISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(View.INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(View.VISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onRecycled() {

    }

    @Override
    protected void onExtraData(String extra) {

    }

    @Override
    protected void onBindExtra() {

    }
}
