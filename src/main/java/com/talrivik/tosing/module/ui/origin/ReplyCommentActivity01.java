/*
 * Shows one original post (avatar, name, time and text from intent extras) above a paged list of
 * its replies, requesting page 1 once in onCreate. Pull-to-refresh resets curPage to 1 and
 * load-more increments it before calling getReplyData. The network callbacks write the parsed
 * Reply into the shared field replylist, update curPage and send data-less handler messages.
 * handMsg then reads replylist as it stands when the message is handled, replacing the adapter
 * rows for code 2 and appending them for code 3. Server error text travels the same way through
 * responsemsg and code 4. The reply button requires a logged-in user and forwards the post extras
 * to ReplyActivity.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.BQMMUtil;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.Reply;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.adapter.ReplyCommentAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*    回复列表   */
public class ReplyCommentActivity01 extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalMusic> {
    private String yc_id;                 //原创id
    private int ImageOnFail = R.drawable.default_icon;
    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private ImageView bt_right;
    CircleImageView showimager;  //原创头像
    TextView user_name;       //原创名字
    TextView times;           //原创时间
    BQMMMessageText content;           //原创内容
    private ListView replyList;  //回复列表
    private ReplyCommentAdapter madapter;
    private List<LocalMusic> singerList = new ArrayList<>();

    String yc_imagerurl = null;
    String yc_name = null;
    String yc_times = null;
    String yc_content = null;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Next page to request. The callbacks read it again when a response arrives, so they see any
     * change made after the request was sent.
     */
    int curPage = 1;
    User user = null;
    /**
     * Written by the network callbacks and read by handMsg cases 2 and 3. Those messages carry no
     * object, so the adapter receives whatever this field holds at handling time.
     */
    private Reply replylist;  //回复列表
    /**
     * Error text read by handMsg case 4, filled just before that message is sent.
     */
    String responsemsg = null;



    @Override
    public void handMsg(Message msg) {
        // Codes: 0 re-fills the header, -1 network failure, 2 first page, 3 further page, 4 server
        // error. Message 1, which getReplyData sends for an empty first page, matches no case and
        // has no effect.
        switch (msg.what) {
            case 0:      //初始化数据
                initData();
                break;
            case -1:        //无网络
                toast("联网登录出现网络异常错误");
                break;
            case 2:           //回复列表   第一页
                madapter.setDataList(replylist.getResults());
                break;
            case 3:           //回复列表   加载更多
                madapter.addDataList(replylist.getResults());
                break;
            case 4:           //服务器返回错误信息
                toast(responsemsg);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_reply_list);
        Intent intent = getIntent();
        yc_id = intent.getStringExtra("yc_id");
        yc_imagerurl = intent.getStringExtra("yc_imagerurl");
        yc_name = intent.getStringExtra("yc_name");
        yc_times = intent.getStringExtra("yc_times");
        yc_content = intent.getStringExtra("yc_content");
        initView();
        initData();

        // The first page is requested here, right after the header is filled from the extras.
        curPage=1;
        getReplyData();  //获取回复列表数据

    }



    private void initData() {
        try {
            user_name.setText(yc_name);   //原创名字
            times.setText(DateUtil.getQuChangData(yc_times));
            //原创时间
            content.setFocusable(false);
            BQMMUtil.showTextContent(content,yc_content); //原创内容

            if (yc_imagerurl != null && !yc_imagerurl.equals("")) // 用户头像
                ImageLoader.getImageViewLoad(showimager, yc_imagerurl, ImageOnFail);

            else
                showimager.setImageResource(ImageOnFail);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);


        showimager = (CircleImageView) findViewById(R.id.showimager);//原创头像
        user_name = (TextView) findViewById(R.id.tv_name);          //原创名字
        times = (TextView) findViewById(R.id.tv_times);              //原创时间
        content = (BQMMMessageText) findViewById(R.id.tv_content);            //原创内容
        replyList = (ListView) findViewById(R.id.lv_reply_comment_list);               //回复列表
        refreshLayout=(TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
        madapter = new ReplyCommentAdapter(this);
        replyList.setAdapter(madapter);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        top_text.setText("回复列表");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("回复");

        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {

                // Both gestures wait 2000 ms before requesting. finishRefreshing and
                // finishLoadmore run as soon as getReplyData returns, without waiting for its
                // callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getReplyData();
                        refreshLayout.finishRefreshing();


                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Increment first so the request asks for the next page. For example,
                        // after page 1 this requests 2, and a failure sets curPage back to 1.
                        curPage++;
                        getReplyData();

                        refreshLayout.finishLoadmore();

                    }
                }, 2000);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回上一界面
            case R.id.back_last:
                // Returns result code 13 with no data to the calling screen.
                setResult(13, null);
                finishActivity();
                break;
            case R.id.back_next_left:     //回复
                user = BaseApplication.getUser_2();
                // Without a logged-in user a login prompt is shown instead of opening the reply
                // screen.
                if (user == null || user.equals("")) {
                    LoginedDialog.loginedcheck(this);      //    登录提示
                } else {



                    Intent intent = new Intent(this, ReplyActivity.class);
                    intent.putExtra("yc_id",yc_id);
                    intent.putExtra("yc_imagerurl",yc_imagerurl);
                    intent.putExtra("yc_name",yc_name);
                    intent.putExtra("yc_times",yc_times);
                    intent.putExtra("yc_content",yc_content);
                    startActivity(intent);
                }


                break;

        }
    }

    @Override
    public void click(int opt, LocalMusic item) {

    }


    //获取回复列表页面数据
    private void getReplyData() {
        // The page number is built from curPage at call time. The callbacks below compare against
        // curPage as it is when they run.
        OriginrNet.api_getReplyData(this, yc_id, "" + curPage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // Page 1 is never stepped back. A later page goes back one so the next load-more
                // repeats it.
                if (curPage > 1) {
                    curPage--;
                }
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The body can be read only once, so it is kept in data for both the code check
                // and the parsing.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);

                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {


                    // replylist is overwritten before the null check, so a null result also
                    // replaces the previously held list object.
                    replylist = Reply.objectFromData(data, "data");   //回复列表
                    // A null result on page 1 sends message 1. On a later page it only steps
                    // curPage back, leaving the shown rows as they are.
                    if (replylist == null || replylist.equals("")) {
                        if (curPage < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        } else {
                            curPage--;
                        }
                    } else {

                        if (curPage < 2) {
                            // The server's page number becomes curPage, so the next load-more
                            // counts on from it. If the server reports 1, the next request asks
                            // for 2. A total of 0 sends message 1 instead of filling the list.
                            curPage = replylist.getCurPage();
                            if (replylist.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);

                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);

                            }
                        } else {
                            // A later page also adopts the server's page number, then message 3
                            // appends its results.
                            curPage = replylist.getCurPage();
                            handler.sendEmptyMessageDelayed(3, 100);
                        }
                    }

                } else {
                    // The text is stored in the field first because message 4 carries no object
                    // and handMsg reads responsemsg.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(4, 100);

                }
            }
        });
    }

}
