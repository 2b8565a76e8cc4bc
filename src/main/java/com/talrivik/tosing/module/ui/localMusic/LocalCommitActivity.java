/*
 * Lets the user publish one recorded work. onCreate reads the work from the intent, shows its
 * name, duration, cover and a remark, and registers an upload receiver with this activity as its
 * progress callback. Pressing commit saves the trimmed remark, disables the button and starts
 * UploadWorkService with an UPLOAD_START intent. Receiver callbacks are filtered by compose id, so
 * broadcasts for other works are ignored. Progress moves the bar, finish opens the success page
 * and closes this one, and an exception hides the bar and re-enables the button; the receiver is
 * unregistered in onDestroy.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.UploadWork;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.adapter.MyProAdapter;
import com.talrivik.tosing.module.ui.music_download.downloadservice.UploadWorkService;
import com.talrivik.tosing.module.ui.music_download.receiver.UploadReceiver;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;

/**
 * 发布作品到我的主页。读 "LocalCompose"（一个作品），填写想说的话后交给 UploadWorkService 上传，
 * 上传进度来自 UploadReceiver；上传完成后打开 UploadSucceedActivity（"LocalCompose"、"remark"、"ycVipId"、
 * "worksId"：服务器上的作品 id）。
 * 不满 60 秒的作品在打开本页之前（我的作品列表、播放页、搜索页）就被拦下。
 */
public class LocalCommitActivity extends BaseActivity implements View.OnClickListener, ISetProgress {

    private ImageView bt_back;
    private TextView top_text;
    private ImageView ivCover;
    private TextView tvName;
    private TextView tvTime;
    private EditText etRemark;
    private ProgressBar pbUpload;
    private TextView tvPercent;
    private Button btCommit;

    /**
     * The work being published. When the intent carries none, onCreate finishes before anything
     * else reads it.
     */
    private LocalCompose mLocalCompose;
    private ComposeManager mComposeManager;
    private UploadReceiver mUploadReceiver;
    /**
     * Remark as sent with the upload. It is set in commit and forwarded to the success page, so it
     * stays null until commit has run.
     */
    private String remark;
    /**
     * User read at commit time; setFinishImg reads it again if it is still null.
     */
    private User user;

    /**
     * No handler messages are used on this page.
     */
    @Override
    public void handMsg(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_commit);
        mLocalCompose = (LocalCompose) getIntent().getSerializableExtra("LocalCompose");
        mComposeManager = ComposeManager.getComposeManager(this);
        initView();
        // initView has already run, but a missing work ends the activity before the receiver is
        // registered, so onDestroy finds a null receiver and skips unregistering.
        if (mLocalCompose == null) {
            toast("获取资源错误，请重新获取。");
            finish();
            return;
        }
        showCompose();
        registerReceiver();
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        ivCover = (ImageView) findViewById(R.id.local_commit_iv);
        tvName = (TextView) findViewById(R.id.local_commit_name);
        tvTime = (TextView) findViewById(R.id.local_commit_time);
        etRemark = (EditText) findViewById(R.id.local_commit_remark);
        pbUpload = (ProgressBar) findViewById(R.id.local_commit_pb);
        tvPercent = (TextView) findViewById(R.id.local_commit_percent);
        btCommit = (Button) findViewById(R.id.local_commit_bt);

        top_text.setText("发布作品");
        bt_back.setOnClickListener(this);
        btCommit.setOnClickListener(this);
    }

    private void showCompose() {
        String name = mLocalCompose.getCompose_name();
        tvName.setText(name);
        // Duration comes from the stored finish time in milliseconds; a missing or non-numeric
        // value shows as zero through finishMs.
        tvTime.setText(TimeUtil.mill2mmss(MyProAdapter.finishMs(mLocalCompose)));
        MyProAdapter.showCover(ivCover, mLocalCompose.getCompose_image());
        String oldRemark = mLocalCompose.getCompose_remark();
        // An empty or missing saved remark is replaced by a default message built from the work
        // name, so the field never starts out empty.
        if (oldRemark != null && !oldRemark.equals("")) {
            etRemark.setText(oldRemark);
        } else {
            etRemark.setText("友友们，快来听我新唱的《" + name + "》吧！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.local_commit_bt:
                commit();
                break;
        }
    }

    private void commit() {
        // Login is checked on every press. Without a user the login dialog is shown and nothing is
        // saved or uploaded.
        user = BaseApplication.getUser_2();
        if (user == null) {
            LoginedDialog.loginedcheck(this);
            return;
        }
        remark = etRemark.getText().toString().trim();
        // The remark is written to the in-memory work and to its database row before the upload
        // starts, so the uploaded copy and the local record carry the same text.
        mLocalCompose.setCompose_remark(remark);
        mComposeManager.updateCompose(mLocalCompose.getCompose_id(), "compose_remark", remark);

        // Disabling the button blocks a second upload of the same work; only setOnException turns
        // it back on.
        btCommit.setEnabled(false);
        // Shows the bar at 0% at once instead of waiting for the first progress broadcast.
        showProgress(0);

        Intent intent = new Intent(this, UploadWorkService.class);
        Bundle bundle = new Bundle();
        // UploadWork is keyed by the compose id, which is the value the receiver callbacks later
        // compare in isThisWork.
        bundle.putSerializable("UploadWork", new UploadWork(mLocalCompose.getCompose_id(), mLocalCompose, null, 0, 0));
        intent.putExtras(bundle);
        intent.setAction("UPLOAD_START");
        startService(intent);
    }

    private void showProgress(int percent) {
        pbUpload.setVisibility(View.VISIBLE);
        tvPercent.setVisibility(View.VISIBLE);
        pbUpload.setProgress(percent);
        tvPercent.setText("正在上传 " + percent + "%");
    }

    private boolean isThisWork(String composeId) {
        // A null id never matches, so broadcasts without an id are ignored.
        return composeId != null && composeId.equals(mLocalCompose.getCompose_id());
    }

    @Override
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        if (isThisWork(songId)) {
            showProgress(percent);
        }
    }

    @Override
    public void setFinishImg(int position, String songId, String musicType) {
        if (!isThisWork(songId)) {
            return;
        }
        // Forces the bar to 100% whatever the last progress value was.
        showProgress(100);
        Intent intent = new Intent(this, UploadSucceedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LocalCompose", mLocalCompose);
        intent.putExtras(bundle);
        intent.putExtra("remark", remark);
        // The server-side works id is looked up from the service by the compose id.
        intent.putExtra("worksId", UploadWorkService.getWorksId(songId));
        if (user == null) {
            user = BaseApplication.getUser_2();
        }
        // ycVipId is added only when a logged-in user can still be found; otherwise the extra is
        // absent.
        if (user != null) {
            intent.putExtra("ycVipId", user.getId());
        }
        startActivity(intent);
        // Finishing here means back navigation from the success page skips this page.
        finish();
    }

    @Override
    public void setOnException(int position, String songId, String musicType) {
        if (!isThisWork(songId)) {
            return;
        }
        // On failure the bar and percent text are hidden and the button is enabled again, so
        // pressing commit restarts the whole upload.
        pbUpload.setVisibility(View.GONE);
        tvPercent.setVisibility(View.GONE);
        btCommit.setEnabled(true);
        toast("上传失败，请稍后重试。");
    }

    private void registerReceiver() {
        mUploadReceiver = new UploadReceiver();
        mUploadReceiver.setiSetProgress(this);
        IntentFilter filter = new IntentFilter();
        // The receiver listens for the uploading, finish and exception actions, and each one
        // reaches the matching callback on this activity.
        filter.addAction("ACTION_UPLOADING");
        filter.addAction("ACTION_UPLOAD_FINISH");
        filter.addAction("ACTION_UPLAOD_EXCEPTION");
        registerReceiver(mUploadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early for a missing work, because registerReceiver was never
        // reached.
        if (mUploadReceiver != null) {
            unregisterReceiver(mUploadReceiver);
        }
        super.onDestroy();
    }
}
