/*
 * Copies the user's selected recordings to an export folder on external storage. onCreate sets up
 * the views, then getDataFormBD reads every record and posts message 2 so that handMsg loads them
 * into the adapter. Selection uses the same compose_delete = "1" flag as the delete screen.
 * exportTheSelect copies each flagged file under a name built from the record's name and creation
 * date. Each successful copy marks the record as exported and removes it from the list, and the
 * final toast reports whether any copy failed.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.FileUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.adapter.ExportAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导出个人作品
 */
public class ExportProActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalCompose> {
    private ListView exportList;
    private ExportAdapter mAdapter;
    private ComposeManager mComposeManager;
    private List<LocalMusic> singerList = new ArrayList<>();
    private List<LocalCompose> mList;

    /**
     * The export folder path, set once in onCreate.
     */
    private String toFileDir;

    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView right_text;

    private CheckBox check_all;

    @Override
    public void handMsg(Message msg) {
        // Case 2 shows every record from queryAll; no check is made here that each file exists.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                toast("返回数据为空");
                break;
            case 2:
                mAdapter.setDataList(mList);
                break;
            case 3:
                mAdapter.addDataList(mList);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic_export);
        // The path is the external storage root, then a separator, then
        // NetInterface.ExportProPath, joined as strings.
        toFileDir = Environment.getExternalStorageDirectory() + File.separator + NetInterface.ExportProPath;
        mComposeManager = ComposeManager.getComposeManager(this);
        mList = new ArrayList<>();
        // initView runs first so the adapter exists by the time message 2 arrives.
        initView();
        getDataFormBD();
    }

    public void getDataFormBD() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        } else {
            mList = new ArrayList<>();
        }
        // If the query returns nothing, no message is posted at all, so neither rows nor the empty
        // toast appear.
        mList = mComposeManager.queryAll();
        if (mList.size() > 0) {
            handler.sendEmptyMessageDelayed(2, 100);
        }


    }

    private void initData() {
    }


    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        exportList = (ListView) findViewById(R.id.lv_localmusic_export);
        check_all = (CheckBox) findViewById(R.id.bt_check_all);

        mAdapter = new ExportAdapter(ExportProActivity.this);
        exportList.setAdapter(mAdapter);

        check_all.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        top_text.setText("导出个人作品");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("导出");


        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            //全选点击
            case R.id.bt_check_all:
                if (check_all.isChecked()) {
                    selectAllAndNo(true);
                    check_all.setText("取消");
                    mAdapter.setSelectAll(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    selectAllAndNo(false);
                    check_all.setText("全选");
                    mAdapter.setSelectAll(false);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                if (mAdapter.getCheckNum() > 0) {
                    exportTheSelect();

                } else {
                    toast("请选择需要导出的作品。");
                }
                break;
        }
    }

    /**
     * 导出选中的作品
     */
    public void exportTheSelect() {
        boolean allCopied = true;
        // The loop walks backward because remove(i) shifts only entries that have already been
        // visited.
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).getCompose_delete() != null && mList.get(i).getCompose_delete().equals("1")) {
                // A copy failure is printed, and the record is then neither marked isExport=1 nor
                // dropped from the list below.
                try {

                    String sourceFile = mList.get(i).getCompose_file();
                    LogUtils.sysout("选择了" + mList.get(i).getCreateDate() + "录制的" + mList.get(i).getCompose_name());
                    // Type "0" is exported as audio. Example: name "A" with create date "B"
                    // becomes "A_B.mp3"; any other type, including null, becomes "A_B.mp4".
                    if (mList.get(i).getCompose_type() != null && mList.get(i).getCompose_type().equals("0")) {
                        FileUtil.copyFile(sourceFile, toFileDir, mList.get(i).getCompose_name() + "_" + mList.get(i).getCreateDate() + ".mp3");
                    } else {
                        FileUtil.copyFile(sourceFile, toFileDir, mList.get(i).getCompose_name() + "_" + mList.get(i).getCreateDate() + ".mp4");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    allCopied = false;
                    continue;
                }
                // The database is updated only after the copy succeeds, and the exported record
                // then leaves the list, so only unexported rows remain.
                mComposeManager.updateCompose(mList.get(i).getCompose_id(), "isExport", "1");
                mList.remove(i);
                mAdapter.setDataList(mList);
                mAdapter.notifyDataSetChanged();
            }
        }
        // The success toast is shown only when every selected copy succeeded.
        if (allCopied) {
            toast("已成功导出到根目录下“我的作品”文件夹。");
        } else {
            toast("部分作品导出失败。");
        }
    }

    /**
     * 全选和不全选
     *
     * @param isselect true:监听全选按钮
     *                 false:监听全不选按钮
     */
    public void selectAllAndNo(boolean isselect) {
        // Here the delete flag doubles as the export selection. This method sets no adapter count;
        // onClick calls setSelectAll afterwards.
        for (int i = 0; i < mList.size(); i++) {
            if (isselect) {
                mList.get(i).setCompose_delete("1");
            } else {
                mList.get(i).setCompose_delete("0");
            }

        }

    }

    @Override
    public void click(int opt, LocalCompose item) {
    }
}
