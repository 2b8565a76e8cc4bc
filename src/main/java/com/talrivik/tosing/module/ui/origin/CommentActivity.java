/*
 * Lets the user write a comment on an original work, named by the ycId and ycVipId intent extras,
 * and send it through OriginrNet. Preset phrases can be tapped into the text at the cursor. An
 * emoji panel from the BQMM SDK shares the space under the input box with the soft keyboard. The
 * SDK send button triggers onSendMixedMessage, which posts handler message 10. That runs
 * sendCommentData, whose network callbacks post 0 (finish with result 13), 1 (show the server
 * message) or 11 (put the last input back in the box). initView must run before initBQSDK, because
 * initBQSDK uses ed_content, right_text and emoji_check.
 */
package com.talrivik.tosing.module.ui.origin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.MyViewGroup;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.bqmm.BqMessage;
import com.talrivik.tosing.module.ui.origin.bqmm.UnicodeToEmoji;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 作用：原创评论界面
 */

public class CommentActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalMusic> {
    private ImageView bt_back, bt_right;
    private TextView top_text, show_count;
    private BQMMSendButton right_text;
    private List<LocalMusic> singerList = new ArrayList<LocalMusic>();
    private MyViewGroup mViewGroup;
    private BQMMEditView ed_content;
    /**
     * Trimmed text of the edit box, updated only while the box is non-empty, so clearing the box
     * leaves the previous text here.
     */
    private String inputStr;
    private CheckBox emoji_check;

    private BQMMMessageText showBQMM;//表情包
    private BQMMKeyboard bqmmKeyboard;
    private BQMM bqmmsdk;
    /**
     * Scratch rectangle shared by onWindowFocusChanged and getInputBottom; each call overwrites
     * it, so it only holds the result of the latest call.
     */
    private Rect tmp = new Rect();
    private View inputbox;
    private View mMainContainer;
    /**
     * Bottom of the main container in global coordinates, captured once at first window focus.
     * Until then it is 0, so distances are negative and the soft keyboard counts as hidden.
     */
    private int mScreenHeight;
    /**
     * A gap in pixels between the input box bottom and the screen bottom larger than this is taken
     * to mean the soft keyboard is open.
     */
    private final int DISTANCE_SLOP = 180;//判断软键盘弹出的最小距离
    private final String LAST_KEYBOARD_HEIGHT = "last_keyboard_height";
    /**
     * Set when the emoji toggle is tapped while the soft keyboard is open. The pre-draw listener
     * shows the emoji panel once the keyboard has gone and then clears the flag.
     */
    private boolean mPendingShowPlaceHolder;

    private String ycId = "", ycVipId = "", vipId;

    /**
     * Each phrase becomes one tappable tag in setInitTag, and its array index becomes that tag's
     * view id.
     */
    private String[] bagData = {"绕梁三日，余音不绝！",
            "犹如百灵鸟的歌声一般动听", "余音袅袅，不绝如缕。", "歌声悠扬如清晨带着微点露珠的樟树叶",
            "此音只应天上有，人生难得几回闻，再给我唱一首吧。", "这清脆的 歌声，好似山谷中黄鹂的鸣叫，婉转动听",
            "你在我眼中最迷人，你歌在我耳畔最动听。", "你的歌声就是那传说中的天籁吧，如翠鸟弹水，黄莺吟鸣！",
            "你的声音已经把我给感染了！暖暖的，流进心田。", "声音好听到让人不敢相信人间有这么好听的声音！",
            "你的歌声婉转动听，让人赞不绝口，令我心潮澎湃！", "听的都入迷了，仿佛就置身于歌里的大自然中。"
    };


    /**
     * Messages posted by the send flow; message 10 starts sending, and the others handle its
     * outcome.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // Result code 13 tells the calling screen the comment was posted.
                setResult(13, null);
                LogUtils.sysout("FANHUI-----------13");
                finishActivity();
                break;
            case 1:
                toast(responsemsg);
                break;
            case 10:
                sendCommentData();
                break;
            case 11:
                ed_content.setText(inputStr);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_comment);

        // A missing extra makes getStringExtra return null, which replaces the "" defaults.
        Intent intent = getIntent();
        ycId = intent.getStringExtra("ycId");
        ycVipId = intent.getStringExtra("ycVipId");
        initView();//初始化UI
        setInitTag();// 初始化标签
        initBQSDK();//表情包SDK需要
        initBQsend();
    }

    /**
     * Registers the SDK send listener. Only the mixed-message path goes on to send the comment.
     */
    public void initBQsend() {
        bqmmsdk.setBqmmSendMsgListener(new IBqmmSendMessageListener() {
            @Override
            public void onSendFace(Emoji face) {
                BqMessage msg = new BqMessage(1, 1, "Tom",
                        "avatar", "Jerry", "avatar", BQMMMessageHelper.getFaceMessageData(face), true, true, new Date());
            }

            @Override
            public void onSendMixedMessage(List<Object> emojis, boolean isMixedMessage) {
                JSONArray msgCodes = BQMMMessageHelper.getMixedMessageData(emojis);
                BqMessage msg = new BqMessage(2, 1, "Tom",
                        "avatar", "Jerry", "avatar", msgCodes, true, true, new Date());


                // The panel is closed and the toggle unchecked first. The send is then delayed 100
                // ms and runs on the handler through message 10.
                CommentActivity.this.hideBqmmKeyboard();
                emoji_check.setChecked(false);
                handler.sendEmptyMessageDelayed(10, 100);//延时发送评论

            }
        });

    }

    /**
     * Wires the SDK to the edit box, emoji panel and send button. It also sets up switching
     * between the emoji panel and the soft keyboard.
     */
    public void initBQSDK() {
        mMainContainer = findViewById(R.id.main_container);
        inputbox = findViewById(R.id.messageToolBox);
        showBQMM = (BQMMMessageText) findViewById(R.id.chat_item_content);
        bqmmKeyboard = (BQMMKeyboard) findViewById(R.id.chat_msg_input_box);

        //编辑框
        ed_content.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emoji_check.setChecked(false);
                return false;
            }
        });

        bqmmsdk = BQMM.getInstance();

        bqmmsdk.setEditView(ed_content);//零件：设置输入框
        bqmmsdk.setKeyboard(bqmmKeyboard);//零件：设置表情盘
        bqmmsdk.setSendButton(right_text);//零件：设置发送键
        bqmmsdk.setBQMMEditType(false);//false代表输入框中的表情包图片为原尺寸显示

        // The emoji images must be loaded before the provider below can return drawables from
        // them.
        UnicodeToEmoji.initPhotos(this);
        bqmmsdk.setUnicodeEmojiProvider(new IBQMMUnicodeEmojiProvider() {
            @Override
            public Drawable getDrawableFromCodePoint(int unicode) {
                return UnicodeToEmoji.EmojiImageSpan.getEmojiDrawable(unicode);
            }
        });

        // Called after the edit view, keyboard, send button and provider have been set.
        bqmmsdk.load();


        // Tapping the box unchecks the toggle and hides the panel. It returns false so normal
        // touch handling, such as focus and cursor placement, still happens.
        ed_content.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emoji_check.setChecked(false);
                hideBqmmKeyboard();
                return false;
            }
        });

        // Returning false cancels the current frame. While a panel show is pending, frames are
        // skipped until the soft keyboard has gone. Until then the panel is sized to the measured
        // keyboard height; for example, screen bottom 1920 and input bottom 1100 give 820, which
        // is above 180, so the panel height becomes 820 and is saved.
        ed_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mPendingShowPlaceHolder) {
                    if (isKeyboardVisible()) {
                        ViewGroup.LayoutParams params = bqmmKeyboard.getLayoutParams();

                        int distance = getDistanceFromInputToBottom();
                        if (distance > DISTANCE_SLOP && distance != params.height) {
                            params.height = distance;
                            bqmmKeyboard.setLayoutParams(params);

                            getPreferences(MODE_PRIVATE).edit().putInt(
                                    LAST_KEYBOARD_HEIGHT, distance).apply();

                        }

                    } else {
                        showBqmmKeyboard();

                        mPendingShowPlaceHolder = false;
                    }

                    return false;
                }

                // If both are open, the panel is hidden and this frame is skipped, so they are
                // never drawn together.
                if (isBqmmKeyboardVisible() && isKeyboardVisible()) {
                    hideBqmmKeyboard();

                    return false;
                }
                return true;
            }
        });


        // There are three cases: panel open (switch to the soft keyboard), soft keyboard open
        // (hide it and defer the panel to the pre-draw listener), or neither open (show the panel
        // at once).
        emoji_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBqmmKeyboardVisible()) {
                    mPendingShowPlaceHolder = false;

                    showSoftInput(ed_content);

                    hideBqmmKeyboard();
                    closebroad();
                } else if (isKeyboardVisible()) {
                    mPendingShowPlaceHolder = true;

                    hideSoftInput(ed_content);

                    hideBqmmKeyboard();
                    closebroad();
                } else {
                    showBqmmKeyboard();
                    hideSoftInput(ed_content);

                }
            }
        });

    }

    /**
     * Closes whichever input is open, checking the emoji panel first.
     */
    private void closebroad() {
        if (isBqmmKeyboardVisible()) {
            hideBqmmKeyboard();
        } else if (isKeyboardVisible()) {
            hideSoftInput(ed_content);
        }
    }

    /**
     * While the panel is open, its height is added to the threshold. For example, with a 600 px
     * panel a distance of 700 is not above 780 and counts as no keyboard, while 900 counts as
     * open.
     */
    private boolean isKeyboardVisible() {
        return getDistanceFromInputToBottom() > DISTANCE_SLOP && !isBqmmKeyboardVisible() ||
                getDistanceFromInputToBottom() > bqmmKeyboard.getHeight() + DISTANCE_SLOP &&
                        isBqmmKeyboardVisible();
    }

    private void showSoftInput(View view) {
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(view, 0);
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Records the screen bottom only on the first focus gain, after layout has given the container
     * its real bounds.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && mScreenHeight <= 0) {
            mMainContainer.getGlobalVisibleRect(tmp);

            mScreenHeight = tmp.bottom;
        }
    }

    private void showBqmmKeyboard() {
        bqmmKeyboard.showKeyboard();
    }

    private void hideBqmmKeyboard() {
        bqmmKeyboard.hideKeyboard();
    }

    private boolean isBqmmKeyboardVisible() {
        return bqmmKeyboard.isKeyboardVisible();
    }


    /**
     * Positive when something, such as a keyboard, has pushed the input box up from the screen
     * bottom.
     */
    private int getDistanceFromInputToBottom() {
        return mScreenHeight - getInputBottom();
    }

    private int getInputBottom() {
        inputbox.getGlobalVisibleRect(tmp);

        return tmp.bottom;
    }


    private void initData() {
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (BQMMSendButton) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        mViewGroup = (MyViewGroup) findViewById(R.id.ll_list_show);
        ed_content = (BQMMEditView) findViewById(R.id.edit_centent);
        show_count = (TextView) findViewById(R.id.tv_show_count);
        emoji_check = (CheckBox) findViewById(R.id.iv_emoji);

        ed_content.requestFocus();//获取焦点
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        emoji_check.setOnClickListener(this);

        top_text.setText("评论");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("发送");
        //监听输入框
        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the untrimmed length, while inputStr keeps the trimmed text.
                int leng = s.length();
                if (leng > 0) {
                    inputStr = s.toString().trim();
                }
                show_count.setText(leng + "/100");
            }
        });
    }

    /**
     * 给标签设置初始内容
     */
    private void setInitTag() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int lenght = bagData.length;
        if (lenght > 0) {
            for (int i = 0; i < lenght; i++) {
                View view = View.inflate(this, R.layout.view_origin_comment_tab, null);
                final TextView newText = (TextView) view.findViewById(R.id.tv_content);
                newText.setText(bagData[i]);
                // Ids run from 0 to bagData.length - 1, matching the phrase index.
                newText.setId(i);
                newText.setTag("" + i);
                newText.setOnClickListener(this);
                mViewGroup.addView(view);

                // Inserts the trimmed phrase at the cursor. With "abc" and the cursor at 1 it goes
                // after "a"; with the cursor at 3 (index >= length) or no cursor (-1), it is
                // appended.
                newText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = ed_content.getSelectionStart();//获取光标所在位置
                        Editable edit = ed_content.getEditableText();//获取EditText的文字
                        if (index < 0 || index >= edit.length()) {
                            edit.append(newText.getText().toString().trim());
                        } else {
                            edit.insert(index, newText.getText().toString().trim());//光标所在位置插入文字
                        }
                    }
                });
            }
        }
    }


    @Override
    public void click(int opt, LocalMusic item) {

    }

    /**
     * The back arrow finishes the screen; the emoji case only shows a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.iv_emoji://表情包
                toast("表情包");
                break;
        }
    }

    /**
     * Takes the user id at send time; if getUser_2 throws, vipId keeps its previous value (null on
     * the first try). Both the failure path and a non-zero server code post message 11 to put
     * inputStr back in the box.
     */
    private void sendCommentData() {
        try {
            vipId = BaseApplication.getUser_2().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (vipId != null && !vipId.equals("")) {
            OriginrNet.api_comment(this, ycId, vipId, ycVipId, inputStr, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    handler.sendEmptyMessageDelayed(11, 100);
                    closeProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    // The body is read as a string and then parsed. A return code of 0 finishes
                    // the screen, and any other code shows the server's message.
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(0, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(11, 100);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        } else {
            toast("未登录或者登录状态出错。");
            handler.sendEmptyMessageDelayed(11, 100);
        }
    }

    /**
     * Written by the network callback and read by handMsg case 1.
     */
    String responsemsg = null;

    @Override
    protected void onDestroy() {
        // The SDK is released before the base activity is torn down.
        bqmmsdk.destory();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (no repeat) closes an open emoji panel and consumes the event.
        // Otherwise it finishes the screen and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isBqmmKeyboardVisible()) {
                hideBqmmKeyboard();
                emoji_check.setChecked(false);
                return true;
            } else {
                finishActivity();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
