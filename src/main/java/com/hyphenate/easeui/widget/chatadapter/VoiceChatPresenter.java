/*
 * Presents voice messages whose content is JSON that Gson parses into a ChatFileItem on each use.
 * On bind, a message with direction 0 and status 2 whose item is not yet downloaded starts a
 * download. A bubble click first stops any playback and then plays, downloads or shows a tip,
 * depending on direction, status and whether the file exists. Downloads and read-marking save the
 * message to the database on io threads and refresh the row on the main thread. createChatRow sets
 * up the player, Gson and context that every later call uses, so it must run first.
 */
package com.hyphenate.easeui.widget.chatadapter;

import kotlin.Pair;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.style.ButtonStyle;
import com.hyphenate.easeui.utils.PathProvider;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.ChatRow;
import com.hyphenate.easeui.widget.chatrow.ChatRowVoice;
import com.hyphenate.easeui.widget.chatrow.VoicePlayer;
import com.iqiyi.cola.chatsdk.api.model.ChatFileItem;
import com.iqiyi.cola.chatsdk.db.ChatDatabase;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;

public class VoiceChatPresenter extends FileChatAdapter {
    private VoicePlayer voicePlayer;
    private Gson gson;
    private Context context2;
    /**
     * Holds the download subscriptions. release uses clear rather than dispose, so the container
     * still takes downloads started after a release.
     */
    private final CompositeDisposable downloadDisposables = new CompositeDisposable();

    @Override
    protected ChatRow createChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        voicePlayer = VoicePlayer.getInstance(context);
        gson = new Gson();
        context2 = context;
        return new ChatRowVoice(context, message, position, adapter);
    }

    @Override
    public void bind(ChatMessageInfo message, int position,
                     EaseChatMessageList.ChatMessageListener listener, ButtonStyle buttonStyle,
                     SparseArray<CountDownTimer> intervalTimers) {
        super.bind(message, position, listener, buttonStyle, intervalTimers);
        //download the voice of a received message if necessary
        if (message.getDirect() == 0 && message.getStatus() == 2) {
            ChatFileItem chatFileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
            if (chatFileItem.getStatus() == 0) {
                //voice not downloaded
                downloadVoice(message);
            }
        }
    }

    @Override
    public void onBubbleClick(ChatMessageInfo message) {
        String messageId = String.valueOf(message.getUniqueId());
        // A click on the row that is playing only stops it. A click on another row stops the old
        // playback and then goes on to handle this message.
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
            ((ChatRowVoice) getChatRow()).setupTimeAndAvatar();
            if (messageId.equals(voicePlayer.getPlayingMessageId())) {
                //click the playing view, just stop the animation and return;
                return;
            }
        }
        if (message.getDirect() == 1) {
            //sent message
            ChatFileItem chatFileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
            String voiceFilePath = chatFileItem.getFilepath();
            // An empty path, or a path that is not an existing regular file, falls back to
            // downloading from the item's url.
            if (!TextUtils.isEmpty(voiceFilePath)) {
                File file = new File(voiceFilePath);
                if (file.exists() && file.isFile()) {
                    playAudio(message);
                    ((ChatRowVoice) getChatRow()).initViews();
                } else {
                    downloadVoice(message);
                }
            } else {
                downloadVoice(message);
            }

        } else {
            // The tip is shown for status 1 and status 3. Only status 3 also retries the download,
            // and any other status does nothing.
            String notDownloadTip = getContext().getResources().getString(R.string.Is_download_voice_click_later);
            if (message.getStatus() == 2) {
                //message received
                ChatFileItem chatFileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
                // Item status 1 is the value downloadVoice sets after a Succeed status.
                if (chatFileItem.getStatus() == 1) {
                    playIfDownloaded(message);
                } else {
                    downloadVoice(message);
                }
            } else if (message.getStatus() == 1) {
                Toast.makeText(getContext(), notDownloadTip, Toast.LENGTH_LONG).show();
            } else if (message.getStatus() == 3) {
                Toast.makeText(getContext(), notDownloadTip, Toast.LENGTH_LONG).show();
                downloadVoice(message);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        downloadDisposables.clear();
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }

    /**
     * Does nothing when the item has no url. Only a Succeed status marks the item downloaded and
     * sets its path. The message is inserted for every status the mapper receives.
     */
    private void downloadVoice(final ChatMessageInfo message) {
        final ChatFileItem chatFileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
        final String url = chatFileItem.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        downloadDisposables.add(RxDownload.INSTANCE.create(url, true)
                .observeOn(Schedulers.io())
                .map(new Function<Status, Long>() {
                    @Override
                    public Long apply(Status downloadStatus) throws Exception {
                        // Other statuses leave the item as it was. The path is the voice directory
                        // plus the last url segment, so ".../a/b.amr" becomes "<voiceDir>/b.amr".
                        if (downloadStatus instanceof Succeed) {
                            chatFileItem.setStatus(1);
                            chatFileItem.setFilepath(PathProvider.getInstance().getVoiceDir() + "/" + url.substring(url.lastIndexOf('/') + 1));
                            message.setContent(chatFileItem.toJson());
                        }
                        // The database is chosen by the message's user id. The Long the insert
                        // returns is used only to reach the subscriber.
                        return ChatDatabase.Companion.getInstance(new Pair<>(context2, String.valueOf(message.getUserId()))).getChatMessageDao().insertMessage(message);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The row is refreshed with the message currently bound, from getMessage,
                        // rather than with the message passed to this method.
                        getChatRow().refreshMessage(getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Marks the message read and saves it in the background, separately from playback. Whether to
     * play is decided right away on the calling thread from the file on disk.
     */
    private void playIfDownloaded(final ChatMessageInfo message) {
        ChatFileItem fileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
        File file = new File(fileItem.getFilepath());
        Single.just(message)
                .observeOn(Schedulers.io())
                .map(new Function<ChatMessageInfo, Long>() {
                    @Override
                    public Long apply(ChatMessageInfo chatMessageInfo) throws Exception {
                        message.setRead(true);
                        return ChatDatabase.Companion.getInstance(new Pair<>(context2, String.valueOf(message.getUserId()))).getChatMessageDao().insertMessage(message);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getChatRow().refreshMessage(getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        // A missing file is only logged, and no download is started from here.
        if (file.exists() && file.isFile()) {
            playAudio(message);
            ((ChatRowVoice) getChatRow()).initViews();
        } else {
            Log.e("EaseChatVoicePresenter", "file not exist");
        }
    }

    private void playAudio(ChatMessageInfo message) {
        // When playback completes, the row's time and avatar are reset in the same way as after a
        // manual stop.
        voicePlayer.play(message, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ((ChatRowVoice) getChatRow()).setupTimeAndAvatar();
            }
        });
    }
}
