/*
 * Abstract chat screen that binds the chat layout and wires its input sources to abstract send
 * methods that subclasses implement. Text, emoticons, smart bar items, voice clips, flower gifts
 * and game picks each reach sendMessageOfType, sendVoiceRecord, sendGift or sendMessage, with -1L
 * as the id for a new message and the stored id when resendMessage repeats a failed one. Message
 * list events reach the screen through one listener that setMessageItemListener installs; most of
 * its handlers delegate to abstract hooks. onCreate builds the Gson instance and starts loading
 * the ids of type-0 games, which random matching later draws from. initViews reads chatType,
 * needsExecutor and isFriendMode, so a subclass must set those before it runs, and
 * setupMessageList sets the flag that lets onResume refresh and onDestroy release the list.
 */
package com.hyphenate.easeui.chat;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.EaseAccountManager;
import com.hyphenate.easeui.EaseChatListeners;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.gameitem.ColaGameItem;
import com.hyphenate.easeui.gameitem.DefaultEmoticons;
import com.hyphenate.easeui.message.MessageInfo;
import com.hyphenate.easeui.sound.EmojiMap;
import com.hyphenate.easeui.widget.ColaChatAddFriend;
import com.hyphenate.easeui.widget.ColaChatGameChoice;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.EmojiRainLayout;
import com.iqiyi.cola.callback.ResultCallback;
import com.iqiyi.cola.chatsdk.api.model.ChatFileItem;
import com.iqiyi.cola.chatsdk.api.model.ChatPhysicalItem;
import com.iqiyi.cola.chatsdk.api.model.ChatService;
import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import com.iqiyi.cola.chatsdk.source.GiftType;
import com.iqiyi.cola.game.asset.GameDetail;
import com.iqiyi.cola.game.asset.GameMetaDatabase;
import com.iqiyi.cola.models.User;

import com.jakewharton.rxbinding2.view.RxView;
import com.popuplist.PopupList;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.adapter.EmoticonsAdapter;
import sj.keyboard.adapter.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonSpan;
import sj.keyboard.widget.EmoticonsSmartBarView;
import sj.keyboard.widget.FuncLayout;

/**
 * Base chat fragment, subclasses implement the abstract callbacks.
 */
public abstract class EaseChatFragment extends BaseInputFragment implements EaseChatListeners.EaseChatCallback {

    /**
     * Floating add-friend bar; showAddFriendTip sets its visibility and relation, and its two
     * buttons call onAddFriendClick and onAcceptFriendClick.
     */
    private ColaChatAddFriend addFriendView;

    /**
     * Title text view; setTitleInfo writes into whatever TextView it is given, usually this one.
     */
    public TextView userNameView;

    public TextView describeView;

    public LinearLayout titleLayout;

    /**
     * Count shown beside the title; setTitleInfo hides it when the count string is empty.
     */
    public TextView numView;

    /**
     * Conversation kind read by initViews and setupMessageList: 0 switches on the online status
     * text and stranger keyboard mode; any other value turns on sender nicknames in the list.
     */
    protected int chatType;

    protected EaseChatMessageList messageList;

    protected EaseChatInputMenu inputMenu;

    protected XhsEmoticonsKeyBoard keyboard;

    /**
     * Input method service, fetched in initViews.
     */
    protected InputMethodManager inputMethodManager2;

    protected ClipboardManager clipboardManager;

    protected EaseVoiceRecorderView voiceRecorderView;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected ListView listView;

    private TextView statusView;

    /**
     * String map that the shown code never reads or writes; any use is left to subclasses.
     */
    protected HashMap<String, String> stringExtras = new HashMap<>();

    protected Bundle savedArguments;

    /**
     * Becomes true only in setupMessageList; onResume and onDestroy check it so they never refresh
     * or release a list that init has not prepared.
     */
    private boolean messageListReady;

    // smart bar item -> its index
    protected HashMap<String, Integer> emoticonIndexMap = new HashMap<>();

    /**
     * Main-thread handler for delayed work such as the pull-to-refresh finish; onPause removes
     * every callback and message posted to it.
     */
    protected Handler handler = new Handler();

    /**
     * Paging state for subclasses; the shown code never reads hasMore or pageSize.
     */
    protected boolean hasMore = true;

    protected int pageSize = 20;

    /**
     * Set by showAddFriendTip: true when the relation is 3, false for any other relation it
     * handles.
     */
    protected boolean isSpecialStatus = false;

    /**
     * Overlay whose click listener is empty, so taps on it are consumed and do not reach the views
     * below it.
     */
    private View kickedOffLayout;

    /**
     * RxPermissions helper, created in onCreate; the bubble click handler uses it to request
     * storage access.
     */
    private RxPermissions permissionRequester;

    /**
     * Read once in initViews; it must be true by then for the single-thread executor to be
     * created, otherwise executor stays null.
     */
    protected boolean needsExecutor = false;

    private ExecutorService executor;

    /**
     * Queue of integers declared here; the shown code neither fills nor drains it.
     */
    private Queue<Integer> pendingQueue = new LinkedList<>();

    /**
     * Id of the chat partner, defaulting to the string "0"; it is passed to the list's init, to
     * the more button and to every game message send.
     */
    protected String targetId = "0";

    /**
     * Both permissions the voice button needs; if either is missing, the touch handler requests
     * the pair with request code 0 and records nothing.
     */
    private static final String[] PERMISSIONS_VOICE = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Java regex treats each escaped surrogate pair as one code point, so this class matches
     * single supplementary characters that fall in the given range; the filter looks each match up
     * in EmojiMap.
     */
    public static final Pattern EMOJI_FACE_PATTERN = Pattern.compile("[\\uD83D\\uDC00-\\uD83D\\uDF85]");

    /**
     * Same kind of range, but with a different high surrogate, so it covers a separate block; the
     * filter runs both patterns over the same text.
     */
    public static final Pattern EMOJI_SYMBOL_PATTERN = Pattern.compile("[\\uD83C\\uDC00-\\uD83C\\uDF85]");

    /**
     * Returns a fresh matcher on each call, so callers can scan input without sharing state.
     */
    public static Matcher matchFaceEmoji(CharSequence input){
        return EMOJI_FACE_PATTERN.matcher(input);
    }

    public static Matcher matchSymbolEmoji(CharSequence input){
        return EMOJI_SYMBOL_PATTERN.matcher(input);
    }

    private Boolean flag = true;
    /**
     * Drives recordCountdownTask once a second while the voice button is held.
     */
    private Handler countdownHandler = new Handler();
    /**
     * Seconds left in the current recording, reset to 60 on each press and release.
     */
    private int recordCountdown = 60;
    /**
     * Ids of type-0 games, filled asynchronously from onCreate; until that load finishes the list
     * is empty and random matching does nothing.
     */
    private List<String> gameIds = new ArrayList<>();
    /**
     * One tick per second: decrement, then either stop at 0 and restore the idle button text, or
     * repost itself. When the count is between 10 and 0 the recorder shows it as a hint. Starting
     * from 60, the 50th tick leaves 10 and shows the first hint, and the 60th tick reaches 0 and
     * stops the loop.
     */
    private Runnable recordCountdownTask = new Runnable() {
        @Override
        public void run() {
            recordCountdown--;// 倒计数
            if (recordCountdown <= 0) {
                // 暂停倒计数
                if (countdownHandler != null) {
                    countdownHandler.removeCallbacks(this);
                }
                keyboard.getBtnVoice().setText(R.string.press_speek);
            } else {
                keyboard.getBtnVoice().setText(R.string.up_cancel);
                if (countdownHandler != null) {
                    countdownHandler.postDelayed(this, 1000);
                }
            }
            if (recordCountdown >= 0 && recordCountdown <= 10) {
                voiceRecorderView.setRecordingHint(recordCountdown);
            }

        }
    };


    /**
     * Sets up the permission helper and Gson before any view exists, because the message listener
     * and resendMessage parse JSON with gson. The game table is read on an io thread, and only the
     * ids of games with type 0 are added to gameIds on the main thread. Example: rows with (id 7,
     * type 0) and (id 9, type 1) leave gameIds as ["7"].
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionRequester = new RxPermissions(this);
        gson = new Gson();
        Single.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, List<GameDetail>>() {
                    @Override
                    public List<GameDetail> apply(Integer integer) throws Exception {
                        return GameMetaDatabase.Companion.getInstance(getActivity()).getGameDetailDao()
                                .getAll();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GameDetail>>() {
                    @Override
                    public void accept(List<GameDetail> gameDetails) throws Exception {
                        for (int i = 0; i < gameDetails.size(); i++) {
                            if (gameDetails.get(i).getGameType() == 0) {
                                gameIds.add(String.valueOf(gameDetails.get(i).getGameId()));
                            }
                        }
                    }
                });
    }

    private Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the chat layout without attaching it; initViews later finds every child view in
        // it by id.
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    /**
     * 对话消息列表操作
     *
     * @param relation
     * @param state
     * @param user
     * @param position
     */
    public void showAddFriendTip(int relation, int state, User user, int position) {
        // Acts only when the given row is above the first visible row and the bar is not already
        // showing. Example: with rows 5 to 12 visible, position 2 proceeds and position 7 does
        // nothing. Relations 1 and 3 keep the bar hidden; any other relation shows it and passes
        // the relation to the bar. The user is bound either way, and the status text is set to
        // "在线".
        int lastVisiblePosition = messageList.getListView().getLastVisiblePosition();
        int firstVisiblePosition = messageList.getListView().getFirstVisiblePosition();
        Log.d("ChatActivity", "FirstVisiblePosition" + firstVisiblePosition);
        Log.d("ChatActivity", "lastVisiblePosition" + lastVisiblePosition);
        Log.d("ChatActivity", "position" + position);
        if (position < firstVisiblePosition && addFriendView.getVisibility() != View.VISIBLE) {
            Log.d("ChatActivity", "显示" + position);
            if (relation == 3 || relation == 1) {
                addFriendView.setVisibility(View.GONE);
            } else {
                addFriendView.setVisibility(View.VISIBLE);
                addFriendView.updateFriendRelation(relation);
            }

            addFriendView.bindUser(user, state);
            if (relation == 3) {
                isSpecialStatus = true;
            } else {
                isSpecialStatus = false;
            }
            setStatusText("在线");
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can use it. The text is shown only for
     * chatType 0 and a bound statusView. An empty status or "离线" gets one fixed color and any
     * other status gets a second color; the view is made visible in both cases.
     */
    public void setStatusText(final String status) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (chatType == 0 && statusView != null) {
                    if (TextUtils.isEmpty(status) || "离线".equals(status)) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(status);
                        statusView.setTextColor(Color.parseColor("#9FA3B1"));
                    } else {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(status);
                        statusView.setTextColor(Color.parseColor("#22CE08"));
                    }
                }
            }
        });
    }

    /**
     * Null check lets this run before initViews has bound the bar.
     */
    protected void hideAddFriendView() {
        if (addFriendView != null) {
            addFriendView.setVisibility(View.GONE);
        }
    }

    /***
     * 关闭
     */
    private ImageView closeButton;

    /***
     * 更多
     */
    private ImageView moreButton;

    private EmojiRainLayout emojiRainLayout;

    /**
     * 设置表情，可使用EmojiMap
     *
     * @param context
     * @param spannable
     * @param emoticonId 表情资源ID
     * @param size
     */
    public static void addEmoticonSpan(Context context, Spannable spannable, int emoticonId, int size, int start, int end) {
        // Does nothing when no drawable is found for the id. A size of -1 keeps the drawable's own
        // width and height; any other size makes a square. Example: size 40 sets bounds 0,0,40,40
        // whatever the image's shape. The span covers [start, end) and is inclusive-exclusive, so
        // text typed right at start joins it.
        Drawable drawable = EmoticonFilter.getDrawable(context, emoticonId);
        if (drawable != null) {
            int width;
            if (-1 == size) {
                size = drawable.getIntrinsicHeight();
                width = drawable.getIntrinsicWidth();
            } else {
                width = size;
            }
            drawable.setBounds(0, 0, width, size);
            spannable.setSpan(new EmoticonSpan(drawable), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    protected void initViews() {

        // All views come from getView(), so this must run after onCreateView returns.
        closeButton = (ImageView) getView().findViewById(R.id.close);
        emojiRainLayout = (EmojiRainLayout) getView().findViewById(R.id.layout_emoji_rain);
        moreButton = (ImageView) getView().findViewById(R.id.more);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick(targetId);
            }
        });

        userNameView = (TextView) getView().findViewById(R.id.user_name);
        describeView = (TextView) getView().findViewById(R.id.common_describe);
        titleLayout = (LinearLayout) getView().findViewById(R.id.layout_title);
        numView = (TextView) getView().findViewById(R.id.num);
        statusView = (TextView) getView().findViewById(R.id.status);
        voiceRecorderView = (EaseVoiceRecorderView) getView().findViewById(R.id.voice_recorder);
        addFriendView = (ColaChatAddFriend) getView().findViewById(R.id.add_friend);
        addFriendView.setOnClickFriendRelation(new ColaChatAddFriend.FriendRelationListener() {
            @Override
            public void onAddFriend() {
                onAddFriendClick();
            }

            @Override
            public void onAcceptFriend() {
                onAcceptFriendClick();
            }
        });
        //message list layout
        messageList = (EaseChatMessageList) getView().findViewById(R.id.message_list);
        // chatType is read here, so a subclass has to set it before initViews runs.
        if (chatType != 0) {
            messageList.setShowUserNick(true);
        }
        listView = messageList.getListView();

        kickedOffLayout = getView().findViewById(R.id.layout_alert_kicked_off);
        // swallow clicks on the kicked-off overlay
        kickedOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        inputMenu = (EaseChatInputMenu) getView().findViewById(R.id.input_menu);
        keyboard = (XhsEmoticonsKeyBoard) getView().findViewById(R.id.ek_bar);
        // Only a one-to-one chat (type 0) with a non-friend uses stranger mode; groups and friend
        // chats get normal mode.
        if (chatType == 0 && !isFriendMode()) {
            keyboard.setStrangerMode();
        } else {
            keyboard.setNormalMode();
        }
        // The friend flag is passed separately, so the keyboard's controls follow isFriendMode
        // even when stranger mode was not chosen.
        keyboard.setKeyboardControl(isFriendMode());
        // The game choice panel is added as a function view, and opening any function panel
        // scrolls the list to the last message.
        ColaChatGameChoice colaChatGameChoice = new ColaChatGameChoice(getContext());
        keyboard.addFuncView(colaChatGameChoice);
        keyboard.addOnFuncKeyBoardListener(new FuncLayout.OnFuncKeyBoardListener() {
            @Override
            public void OnFuncPop(int height) {
                messageList.scrollToLast();
            }

            @Override
            public void OnFuncClose() {

            }
        });
        colaChatGameChoice.setChoiceGameItem(new ColaChatGameChoice.GameItemListener() {
            @Override
            public void onGameItemSelected(final ColaGameItem gameItem) {
                // Before a game invite is sent, the user's stamina is fetched and compared, on an
                // io thread, with the game's required points read from the local game table.
                // Example: stamina 3 against a requirement of 5 gives true, and onStaminaNotEnough
                // runs on the main thread; stamina 5 sends a remote game message with the picked
                // game id. Errors are printed and nothing is sent.
                ChatService.Companion.getInstance().getPhysicalItem().subscribeOn(Schedulers.io()).map(new Function<ChatPhysicalItem, Boolean>() {
                    @Override
                    public Boolean apply(final ChatPhysicalItem chatPhysicalItem) throws Exception {
                        GameDetail gameDetail = GameMetaDatabase.Companion.getInstance(getActivity()).getGameDetailDao().findById(gameItem.getGameDetail().getGameId());
                        return chatPhysicalItem.getStaminaPoints() < gameDetail.getRequiredSp();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean insufficient) throws Exception {
                                if (insufficient) {
                                    onStaminaNotEnough();
                                } else {
                                    sendRemoteGameMessage(String.valueOf(gameItem.getGameDetail().getGameId()), -1L);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            }
        });

        keyboard.getBtnSend().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text that is empty is ignored; otherwise it is sent as a new message and the
                // field is cleared only after sending.
                if (!TextUtils.isEmpty(keyboard.getEtChat().getText().toString())) {
                    //发送消息
                    sendTextMessage(keyboard.getEtChat().getText().toString(), -1L);

                    keyboard.getEtChat().setText("");
                }
            }
        });

        // Flower taps are throttled: at most one flower gift a second.
        RxView.clicks(keyboard.getBtnFlower()).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        sendFlowerMessage(-1L);
                    }
                });

        // Both permissions are checked on every touch event, not only on the press.
        keyboard.getBtnVoice().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isAllow = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (isAllow) {
                    int action = event.getAction();
                    // ACTION_DOWN and ACTION_UP (or ACTION_CANCEL) both reset the countdown to 60.
                    // Down schedules the first tick one second out, and up or cancel removes any
                    // pending tick, so a new press always starts a fresh 60.
                    if (action == MotionEvent.ACTION_DOWN) {
                        recordCountdown = 60;
                        if (countdownHandler != null) {
                            countdownHandler.postDelayed(recordCountdownTask, 1000);
                        }
                        keyboard.getBtnVoice().setText(getContext().getString(R.string.up_cancel));
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        recordCountdown = 60;
                        if (countdownHandler != null) {
                            countdownHandler.removeCallbacks(recordCountdownTask);
                        }

                        keyboard.getBtnVoice().setText(R.string.press_speek);

                    } else {
                        if (recordCountdown > 0) {
                            keyboard.getBtnVoice().setText(getContext().getString(R.string.up_cancel));
                        } else {
                            keyboard.getBtnVoice().setText(getContext().getString(R.string.up_cancel));
                        }
                    }
                    // The recorder view decides whether the touch is consumed; a finished clip
                    // goes out as a new voice message with its file name and length.
                    return voiceRecorderView.handleTouch(v, event, new EaseVoiceRecorderView.RecordCallback() {
                        @Override
                        public void onRecordComplete(String name, int length) {
                            sendVoiceMessage(name, length, -1L);
                        }
                    });
                } else {
                    // Returning false after the request leaves the gesture unhandled, so nothing
                    // is recorded until both permissions are granted.
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_VOICE, 0);
                    return false;

                }
            }
        });

        // Raw list because the page set builder accepts emoticon objects of any type; the default
        // emoticon data fills it.
        ArrayList emoticonsList = new ArrayList<>();
        Collections.addAll(emoticonsList, DefaultEmoticons.getData());

        // A delete tap is sent to the input as a DEL key press, so it removes one character or
        // span like the hardware key. A MessageInfo of type NORMAL is inserted at the cursor; any
        // other type, or an object that is not a MessageInfo and so leaves type null, goes through
        // sendEmoticonMessage as a new message.
        final EmoticonClickListener emoticonListener = new EmoticonClickListener() {
            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
                if (isDelBtn) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    keyboard.getEtChat().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else {
                    if (o == null) {
                        return;
                    }
                    String content = null;
                    MessageInfo.MessageType type = null;
                    if (o instanceof MessageInfo) {
                        MessageInfo msg = (MessageInfo) o;
                        content = msg.getText();
                        type = msg.getType();
                    }
                    if (type == MessageInfo.MessageType.NORMAL) {
                        int index = keyboard.getEtChat().getSelectionStart();
                        Editable editable = keyboard.getEtChat().getText();
                        editable.insert(index, content);
                    } else {
                        sendEmoticonMessage(content, -1L);
                    }
                }
            }
        };
        // Empty slots that are not the delete button are left unbound. The delete slot gets the
        // delete icon; other slots use the message's code as an image resource id. Every bound
        // slot routes its tap to emoticonListener with action type 0.
        final EmoticonDisplayListener viewHolderListener = new EmoticonDisplayListener() {
            @Override
            public void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder holder, final Object o, final boolean isDelBtn) {
                final MessageInfo msg = (MessageInfo) o;
                if (msg == null && !isDelBtn) {
                    return;
                }
                holder.ly_root.setBackgroundResource(R.drawable.bg_emoticon);
                if (isDelBtn) {
                    holder.iv_emoticon.setImageResource(R.drawable.lt_sc);
                } else {
                    holder.iv_emoticon.setImageResource(msg.getCode());
                    //增加表情资源
                }
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emoticonListener.onEmoticonClick(msg, 0, isDelBtn);
                    }
                });
            }
        };
        // Builds the grid for a page only once and stores it on the page entity, so later calls
        // return the cached view. The column count comes from the entity's row value, which the
        // page set below sets to 7. An adapter failure is printed and the empty grid is still
        // returned.
        PageViewInstantiateListener pageViewCreator = new PageViewInstantiateListener<EmoticonPageEntity>() {
            @Override
            public View instantiateItem(ViewGroup viewGroup, int i, EmoticonPageEntity pageSetEntity) {
                if (pageSetEntity.getRootView() == null) {
                    EmoticonPageView easeGridView = new EmoticonPageView(viewGroup.getContext());
                    easeGridView.setNumColumns(pageSetEntity.getRow());
                    pageSetEntity.setRootView(easeGridView);
                    try {
                        EmoticonsAdapter easeEmoticonAdapter = new EmoticonsAdapter<>(viewGroup.getContext(), pageSetEntity, null);
                        easeEmoticonAdapter.setOnDisPlayListener(viewHolderListener);
                        easeGridView.getEmoticonsGridView().setAdapter(easeEmoticonAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageSetEntity.getRootView();
            }
        };

        // Each page holds 4 lines of 7, so 28 slots, and the delete button follows the emoticons
        // on every page.
        EmoticonPageSetEntity pageSetEntity = new EmoticonPageSetEntity.Builder<>()
                .setLine(4)
                .setRow(7)
                .setEmoticonList(emoticonsList)
                .setIPageViewInstantiateItem(pageViewCreator)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.FOLLOW)
                .setIconUri(ImageBase.Scheme.DRAWABLE.toUri("ic_launcher"))
                .build();

        PageSetAdapter pageSetAdapter = new PageSetAdapter();

        pageSetAdapter.add(pageSetEntity);

        keyboard.setAdapter(pageSetAdapter);

        // Re-renders emoji as images after each edit. The span size is the input's font height,
        // measured on the first call and then reused.
        class EmoticonTextWatcher extends EmoticonFilter {

            private int fontSize = -1;

            @Override
            public void filter(EditText editText, CharSequence seq, int start,
                             int count, int after) {
                if (fontSize == -1) {
                    fontSize = EmoticonsKeyboardUtils.getFontHeight(editText);
                }
                // Old image spans are removed from the change start to the end of the text before
                // new ones are added, so re-scanning the same emoji never stacks spans.
                clearSpans(editText.getText(), start, seq.toString().length());
                // Matching runs on the text from start onward, so match offsets are relative to
                // start and are shifted back when the span is placed. Example: start 3 and a match
                // at 0..2 in the substring puts the span at 3..5 in the field.
                Matcher faceMatcher = matchFaceEmoji(seq.toString().substring(start));
                Matcher symbolMatcher = matchSymbolEmoji(seq.toString().substring(start));
                if (faceMatcher != null) {
                    while (faceMatcher.find()) {
                        String emojiStr = faceMatcher.group();
                        // Only emoji present in EmojiMap with a positive drawable id are replaced;
                        // unmapped emoji stay as plain characters.
                        if (EmojiMap.emojiMap.containsKey(emojiStr)) {
                            int id = EmojiMap.emojiMap.get(emojiStr);
                            if (id > 0) {
                                addEmoticonSpan(editText.getContext(), editText.getText(), id, fontSize, start + faceMatcher.start(),start + faceMatcher.end());
                            }
                        }
                    }
                }
                if (symbolMatcher != null) {
                    while (symbolMatcher.find()) {
                        String emojiStr = symbolMatcher.group();
                        if (EmojiMap.emojiMap.containsKey(emojiStr)) {
                            int id = EmojiMap.emojiMap.get(emojiStr);
                            if (id > 0) {
                                addEmoticonSpan(editText.getContext(), editText.getText(), id, fontSize, start + symbolMatcher.start(), start + symbolMatcher.end());
                            }
                        }
                    }
                }

            }

            /**
             * An empty range returns early; otherwise every ImageSpan overlapping the range is
             * removed, including spans added by addEmoticonSpan.
             */
            private void clearSpans(Spannable text, int start, int end) {
                if (start == end) {
                    return;
                }
                ImageSpan[] spans = text.getSpans(start, end, ImageSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    text.removeSpan(spans[i]);
                }
            }
        }

        keyboard.getEtChat().addEmoticonFilter(new EmoticonTextWatcher());

        // The refresh layout belongs to the message list; setRefreshListener later adds its
        // listener to the same object.
        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        inputMethodManager2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The window starts with the system keyboard hidden, so the chat opens showing messages
        // rather than the input method.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only a drag scroll started by the user's finger resets the keyboard; flings and
        // programmatic scrolls leave it open.
        messageList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide input method when messageList scroll
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    keyboard.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        if (needsExecutor) {
            // One worker thread runs tasks in submit order; the factory names each thread with an
            // increasing counter starting at 1.
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                private AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "EaseChatFragment " + threadNumber.getAndIncrement());
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * set message list items' attributes
     */
    protected void setupMessageList() {
        // The list is initialised before listeners are attached, and the ready flag is set last so
        // onResume and onDestroy treat the list as usable only after both steps.
        messageList.init(chatType, targetId, null);
        setMessageItemListener();
        messageListReady = true;
    }

    protected void setMessageItemListener() {
        // Handlers here either act directly (permissions, resend, game, popup menu, keyboard) or
        // delegate to this fragment's abstract hooks through EaseChatFragment.this.
        messageList.setItemClickListener(new EaseChatMessageList.ChatMessageListener() {
            @Override
            public void onAvatarClick(Long userId) {
                EaseAccountManager.getInstance().getUserClickHandler().onUserClick(String.valueOf(userId));
            }

            @Override
            public boolean onBubbleIntercept(ChatMessageInfo message) {
                // The permission result arrives asynchronously and only produces a toast on
                // denial; the method returns false without waiting for it.
                permissionRequester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (!aBoolean)
                                    Toast.makeText(getActivity(), "未开启存储权限", Toast.LENGTH_LONG).show();
                            }
                        });
                return false;
            }

            // A tap on a message's status icon resends it.
            @Override
            public boolean onStatusIntercept(final ChatMessageInfo message) {
                Log.i("ChatActivity", "onResendClick");
                // The status is reset to 0 before resending; resendMessage then picks the send
                // path from the content type and reuses the message id.
                message.setStatus(0);
                resendMessage(message);
                return true;
            }

            public boolean onGameMessageClick(ChatMessageInfo msg) {
                // Game messages hold the game as JSON; the parsed game id is sent again as a new
                // remote game invite.
                GameMessageWrapper wrapper = gson.fromJson(msg.getContent(), GameMessageWrapper.class);
                sendRemoteGameMessage(String.valueOf(wrapper.getGameId()), -1L);
                return true;
            }

            @Override
            public void onRandomMatchRequested() {
                if (gameIds.isEmpty()) {
                    return;
                }
                // nextInt gives an index from 0 to size - 1, so each stored type-0 game is equally
                // likely.
                int index = new Random().nextInt(gameIds.size());
                sendLocalGameMessage(gameIds.get(index), -1L);
            }

            public void onRefreshRequested() {
                EaseChatFragment.this.onRefreshRequested();
            }

            public void onMessageMenuAction(View v, String action) {
                EaseChatFragment.this.onMessageMenuAction(v, action);
            }

            public Single<ChatMessageInfo> loadMessages(ChatMessageInfo msg) {
                return EaseChatFragment.this.loadMessages(msg);
            }

            @Override
            public void onMessageLongPressed(ChatMessageInfo message, View view) {

                EaseChatFragment.this.onLongPressMenu();
            }

            @Override
            public void onPhysicalDialogRequested() {
                EaseChatFragment.this.onStaminaNotEnough();
            }

            // Opens the gift dialog and returns false.
            public boolean onGiftClick() {
                showGiftDialog();
                return false;
            }

            @Override
            public void onMessageLongClick(final ChatMessageInfo message, View anchor) {
                // The popup is placed in screen coordinates. When the emoticon panel is visible, y
                // is pushed down by the keyboard height less 3dp; the popup then sits at the
                // anchor's horizontal centre, 5dp above y.
                int[] loc = new int[2];
                anchor.getLocationOnScreen(loc);
                int x = loc[0];
                int y = loc[1];
                if (isEmoticonVisible()) {
                    y += getKeyboardHeight() - EmoticonsKeyboardUtils.dip2px(getActivity(), 3.0F);
                }
                PopupList.with(getActivity()).anchor(anchor, 0)
                        .items(message.getContentType() == 0 ? new String[]{"复制", "删除"} : new String[]{"删除"})
                        .at(x + anchor.getWidth() / 2,
                                y - EmoticonsKeyboardUtils.dip2px(getActivity(), 5.0F))
                        .listener(new PopupList.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int row, int which) {
                                // Item 0 of a text message copies its content; any other pick
                                // deletes, except for content types 3 and 10, which are never
                                // deleted from this menu.
                                if (message.getContentType() == 0 && which == 0) {
                                    String content = message.getContent();
                                    ClipboardManager mClipboardManager = (ClipboardManager) getActivity()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    mClipboardManager.setText(content);
                                } else if (message.getContentType() != 3
                                        && message.getContentType() != 10) {
                                    deleteMessage(message);
                                }
                            }
                        }).show();
            }

            public void onScrollUp() {
                EaseChatFragment.this.onScrollUp();
            }

            @Override
            public void onBackgroundClick() {
                keyboard.reset();
            }

            // The game tip row's button opens the game choice panel.
            @Override
            public void onChooseGameClick() {
                keyboard.toggleFuncView(XhsEmoticonsKeyBoard.FUNC_TYPE_APPPS);
                // The game panel is forced to 240dp tall after toggling, and subclasses are told
                // via onKeyboardShown.
                keyboard.setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(), 240.0F));
                onKeyboardShown();
            }

            public void ackMessage(ChatMessageInfo msg) {
                EaseChatFragment.this.ackMessage(msg);
            }

            @Override
            public void onEmojiconClick(ChatMessageInfo msg, String parsedText) {
                // The tapped message is acknowledged first, then its parsed text is sent as a new
                // emoticon message.
                EaseChatFragment.this.ackMessage(msg);
                sendEmoticonMessage(parsedText, -1L);
            }

            public void onTextClick(String text) {

            }

            public void onMessageClick(ChatMessageInfo msg) {

            }

            // A long press on a bubble opens the same copy / delete menu.
            @Override
            public void onBubbleLongClick(ChatMessageInfo message, View view) {
                // Reuses the avatar-less long-click handler, so bubble long presses get the same
                // popup and positioning.
                onMessageLongClick(message, view);
            }

            // Not handled by this base fragment.
            @Override
            public void onAvatarLongClick(String userName) {
            }

            @Override
            public void onMessageInProgress(ChatMessageInfo message) {
            }

            @Override
            public void onImageClicked(View view, String originalUrl) {
            }

            @Override
            public void onCloseClick(ChatMessageInfo message) {
            }

            @Override
            public void onAutoContinue() {
            }

            @Override
            public void onEarnRequested() {
            }

            @Override
            public void onGameExitRequested() {
            }

            @Override
            public void onCancelAutoRequested(GameMessageWrapper game) {
            }

            @Override
            public void onGameStartOpenDialogRequested(GameMessageWrapper game) {
            }

            // An accepted invite opens the game's page by its deep link, as the row does for a team
            // invite.
            @Override
            public void onGameStartDialogRequested(GameMessageWrapper game) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("cola://com.iqiyi.cola/game?gameId=" + game.getGameId()));
                getActivity().startActivity(intent);
            }
        });
    }

    protected void setRefreshListener() {
        // The refresh is delayed by 600ms on the shared handler, then jumps the list to position 0
        // and stops the spinner. A pause within those 600ms removes the pending runnable with
        // everything else on the handler.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageList.refreshToPosition(0);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 600);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // The keyboard is reset before super.onResume, and the null check covers a resume before
        // initViews has bound it.
        if (keyboard != null) {
            keyboard.reset();
        }
        super.onResume();

        if (messageListReady) {
            // Refresh runs only after setupMessageList; the activity is then registered with the
            // account manager, and onPause removes it again.
            messageList.refresh();
        }

        EaseAccountManager.getInstance().pushActivity(getActivity());
    }

    @Override
    public void onPause() {
        // Pairs with onResume: keyboard reset, activity popped from the account manager, and every
        // pending handler task dropped. Unlike onResume, there is no null check on keyboard.
        super.onPause();
        keyboard.reset();
        EaseAccountManager.getInstance().popActivity(getActivity());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Each release is guarded: the list only when setupMessageList ran, the input menu only
        // when it was bound.
        super.onDestroy();
        if (messageListReady) {
            messageList.release();
        }
        if (inputMenu != null) {
            inputMenu.release();
        }
    }

    /**
     * handle the click event for close button
     */
    public void onCloseClick() {
        // The activity finishes only when the input menu's back handling returns true; otherwise
        // the tap is left to the menu.
        if (inputMenu.onBackPressed()) {
            getActivity().finish();
        }
    }

    @Override
    public void scrollToBottom() {
        messageList.scrollToLast();
    }

    @Override
    public void hideExtendMenu() {
        if (inputMenu != null) {
            inputMenu.hideExtendMenu();
        }
    }

    /**
     * Subclass hook for actions picked from a message's menu, passed through by the list listener.
     */
    public abstract void onMessageMenuAction(View v, String action);

    /**
     * handle the click event for more button
     */
    public abstract void onMoreClick(String uid);

    /**
     * The type codes used in this class are 0 for text, 1 for emoticon and -1 for raw smart bar
     * content. New messages pass -1L as the messageId. Resends pass the stored message id.
     */
    public abstract void sendMessageOfType(String content, int type, Long messageId);

    /**
     * Emoticons use type 1; messageId is -1L for new sends and the stored id on resend.
     */
    protected void sendEmoticonMessage(String parsedText, Long messageId) {
        sendMessageOfType(parsedText, 1, messageId);
    }

    /**
     * Plain text uses type 0.
     */
    protected void sendTextMessage(String parsedText, Long messageId) {
        sendMessageOfType(parsedText, 0, messageId);
    }

    /**
     * Flower taps reach here at most once a second, because the click stream is throttled, and
     * always as new gifts.
     */
    protected void sendFlowerMessage(Long messageId) {
        sendGift(messageId, GiftType.FLOWER);
    }

    /**
     * whoAmI is 1 for sendLocalGameMessage and 0 for sendRemoteGameMessage; the callbacks passed
     * here by both are empty.
     */
    public abstract void sendMessage(String gameId, String uid, Long messageId, int whoAmI, final ResultCallback callback);

    public abstract void sendGift(Long messageId, GiftType type);

    /**
     * Smart bar items are sent with type -1, without text or emoticon handling.
     */
    protected void sendRawMessage(String content, Long messageId) {
        sendMessageOfType(content, -1, messageId);
    }

    protected abstract void saveMessage(String msg, final String from, final String to, final int conversationType, final int msgStatus);

    /**
     * Passes straight through to the subclass's voice sender.
     */
    protected void sendVoiceMessage(String filePath, int duration, Long messageId) {
        sendVoiceRecord(filePath, duration, messageId);
    }

    public abstract void sendVoiceRecord(String filePath, int duration, Long messageId);

    protected void sendLocalGameMessage(String gameId, Long messageId) {
        // Used for random matches; success and failure are ignored.
        sendMessage(gameId, targetId, messageId, 1, new ResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    protected void sendRemoteGameMessage(String gameId, Long messageId) {
        // Used for picked games, game message taps and game resends; success and failure are
        // ignored.
        sendMessage(gameId, targetId, messageId, 0, new ResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
    /**
     * 对会话消息进行解读和重发
     *
     * @param message
     */
    protected void resendMessage(ChatMessageInfo message) {
        // A null message is ignored. Stored content types map to send paths: 0 sends text (type
        // 0), 4 sends an emoticon (type 1), 1 parses a file item from JSON and resends its path
        // and duration as voice, and 2 parses a game wrapper and reissues the invite. Every send
        // reuses the stored id; any other content type does nothing.
        if (message == null) {
            return;
        }
        switch (message.getContentType()) {
            case 0:
                sendMessageOfType(message.getContent(), 0, message.getId());
                break;
            case 4:
                sendMessageOfType(message.getContent(), 1, message.getId());
                break;
            case 1:
                ChatFileItem fileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
                sendVoiceRecord(fileItem.getFilepath(), fileItem.getDuration(), message.getId());
                break;

            case 2:
                GameMessageWrapper wrapper = gson.fromJson(message.getContent(), GameMessageWrapper.class);
                sendRemoteGameMessage(String.valueOf(wrapper.getGameId()), message.getId());
                break;

            default:

                break;
        }
    }

    public void setTitleInfo(TextView textView,final String title, String num, final String describe,final String userId) {
        // The title text is set unconditionally on the given view; the other parts follow the
        // rules below.
        textView.setText(title);
        // An empty num hides the count view. The title click listener is set only for a non-empty
        // userId, so an earlier listener stays in place otherwise. The description is always
        // hidden in friend mode.
        if (TextUtils.isEmpty(num)) {
            numView.setVisibility(View.GONE);
        } else {
            numView.setVisibility(View.VISIBLE);
            numView.setText(num);
        }
        if (!TextUtils.isEmpty(userId)) {
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EaseAccountManager.getInstance().getUserClickHandler().onUserClick(userId);
                }
            });
        }
        if (TextUtils.isEmpty(describe) || isFriendMode()) {
            describeView.setVisibility(View.GONE);
        } else {
            describeView.setVisibility(View.VISIBLE);
            describeView.setText(describe);
        }
    }

    /**
     * get the emoticons keyboard
     *
     * @return
     */
    public XhsEmoticonsKeyBoard getKeyboard() {
        // Exposes the emoticon keyboard so subclasses can reach its buttons and bars.
        return keyboard;
    }

    public void hideEmoticonSmartBar() {
        // Hiding the smart bar also sets the list's bottom margin to 0, undoing the 5dp margin
        // that setEmoticonSmartBar adds.
        getKeyboard().getEmoticonsSmartBarView().setVisibility(View.GONE);
        getKeyboard().invalidate();
        RelativeLayout.LayoutParams messLayoutParams = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        messLayoutParams.bottomMargin = 0;
        messageList.setLayoutParams(messLayoutParams);
    }

    public int getEmoticonSmartBarVisibility() {
        // Returns a View visibility constant such as VISIBLE or GONE.
        return getKeyboard().getEmoticonsSmartBarView().getVisibility();
    }

    public void setEmoticonSmartBar(List<String> urls) {
        // Old items and the index map are cleared before rebuilding, so the bar shows only the
        // given urls. A repeated url keeps the last index; for example ["a", "b", "a"] maps "a" to
        // 2 and "b" to 1.
        getKeyboard().getEmoticonsSmartBarView().clearItems();
        getKeyboard().getEmoticonsSmartBarView().setVisibility(View.VISIBLE);
        emoticonIndexMap.clear();
        for (int i = 0; i < urls.size(); i++) {
            getKeyboard().getEmoticonsSmartBarView().addItem(urls.get(i));
            emoticonIndexMap.put(urls.get(i), i);
        }
        getKeyboard().getEmoticonsSmartBarView().setOnToolBarItemClickListener(new EmoticonsSmartBarView.OnToolBarItemClickListener() {

            @Override
            public void onToolBarItemClick(String msg) {
                // A smart bar tap sends the item's string as a raw new message.
                sendRawMessage(msg, -1L);
            }
        });

        RelativeLayout.LayoutParams messLayoutParams = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        // A 5dp bottom margin is given to the list while the bar is visible.
        messLayoutParams.bottomMargin = EmoticonsKeyboardUtils.dip2px(getActivity(), 5.0F);
        messageList.setLayoutParams(messLayoutParams);
    }

    /**
     * Turning off clickability stops further flower taps while the loading indicator shows;
     * hideFlowerLoading turns both back.
     */
    public void showFlowerLoading() {

        keyboard.getFlowerLoading().setVisibility(View.VISIBLE);
        keyboard.getBtnFlower().setClickable(false);
    }

    public void hideFlowerLoading() {

        keyboard.getFlowerLoading().setVisibility(View.GONE);
        keyboard.getBtnFlower().setClickable(true);
    }

    public void playGiftEffect(GiftType giftType, int effectNumber) {
        // Any running rain is stopped first, so a new gift restarts the effect instead of layering
        // on top.
        Log.d("ChatActivity", "播放飘花动画effectNumber:" + effectNumber);
        emojiRainLayout.stopDropping();
        switch (giftType) {
            // Flower rain drops the flower icon for 4500ms, with effectNumber passed to setPer;
            // every other gift type only stops the current rain.
            case FLOWER:
                emojiRainLayout.addEmoji(R.drawable.chat_icon_flower);
                emojiRainLayout.setPer(effectNumber);
                emojiRainLayout.setDuration(4500);
                emojiRainLayout.setDropDuration(4500);
                emojiRainLayout.setDropFrequency(5);
                emojiRainLayout.startDropping();
                break;
            default:
                break;
        }

    }

    /**
     * Subclass removes the message; called from the popup menu for non-protected types.
     */
    public abstract void deleteMessage(ChatMessageInfo msg);

    /**
     * Supplies the list's paging loads, passed through by the list listener.
     */
    public abstract Single<ChatMessageInfo> loadMessages(ChatMessageInfo msg);

    public abstract void ackMessage(ChatMessageInfo msg);

    public abstract void onScrollUp();

    public abstract void onAddFriendClick();

    public abstract void onAcceptFriendClick();

    /**
     * Called when stamina is below a picked game's requirement and when the list asks for the
     * stamina dialog.
     */
    public abstract void onStaminaNotEnough();

    public abstract void showGiftDialog();

    public abstract void onRefreshRequested();

    /**
     * Read in initViews for the keyboard mode and in setTitleInfo to hide the description.
     */
    public abstract boolean isFriendMode();

    /**
     * Read with getKeyboardHeight to shift the long-press popup when the emoticon panel is open.
     */
    public abstract boolean isEmoticonVisible();

    public abstract int getKeyboardHeight();

    public abstract void onKeyboardShown();

    public abstract void onLongPressMenu();

    /**
     * Empty; the data loading step is left to subclasses.
     */
    @Override
    protected void initData() {

    }

}
