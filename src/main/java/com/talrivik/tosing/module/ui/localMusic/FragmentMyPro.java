/*
 * Lists the user's recorded works, keeps only those whose media file still exists, and drives
 * their uploads. On each onStart, getDataFormBD queries ComposeManager and deletes records whose
 * file is gone. For records whose isUpload value is 2 or more it sends an upload start request. It
 * then posts message 2 or 1 so that handMsg shows the list or the empty-state text after 100 ms.
 * Row actions arrive from MyProAdapter through click(opt, item), and upload broadcasts reach the
 * adapter through the ISetProgress methods, with the receiver registered in initViews and
 * unregistered in onDestroy.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.entry.UploadWork;
import com.talrivik.tosing.module.ui.localMusic.adapter.MyProAdapter;
import com.talrivik.tosing.module.ui.music_download.downloadservice.UploadWorkService;
import com.talrivik.tosing.module.ui.music_download.receiver.UploadReceiver;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品
 */
public class FragmentMyPro extends BaseFragment implements View.OnClickListener,AdapterCommonListener<LocalCompose>,ISetProgress{

    /**
     * Store for local works, used here to query, update the isUpload field and delete records.
     */
    private ComposeManager mComposeManager;
    private ListView myprolist;
    /**
     * Raw query result, replaced by a new query on every reload.
     */
    private List<LocalCompose> mList;
    private MyProAdapter madapter;
    UploadReceiver mUploadReceiver;

    IntentFilter mFilter;

    /**
     * Works whose file exists, in query order; the item click handler and case 8 of click use
     * indexes into this list as player positions.
     */
    private List<LocalCompose> existList=new ArrayList<>();

    private TextView defaultTv;
    /**
     * Four parallel lists filled together in getDataFormBD, one entry each per existing work, so
     * equal indexes describe the same work.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> songUrlList = new ArrayList<>();
    private ArrayList<String> imgUrlList = new ArrayList<>();
    private ArrayList<String> typeList = new ArrayList<>();

    @Override
    public void handMsg(Message msg) {
        // Codes: -1 shows a network error toast, 1 shows the empty state, 2 shows the list backed
        // by existList.
        switch (msg.what){
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                defaultTv.setVisibility(View.VISIBLE);
                myprolist.setVisibility(View.GONE);
                break;
            case 2:
                defaultTv.setVisibility(View.GONE);
                myprolist.setVisibility(View.VISIBLE);
                madapter.setDataList(existList);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_localmusic_mypro;
    }

    @Override
    protected void initViews() {
        defaultTv = (TextView) root.findViewById(R.id.fragment_works_default);
        // Must be set before onStart runs getDataFormBD, which dereferences it.
        mComposeManager = ComposeManager.getComposeManager(getActivity());
        mList=new ArrayList<LocalCompose>();
        myprolist = (ListView) root.findViewById(R.id.lv_localmusic_mypro);
        madapter=new MyProAdapter(getActivity());
        madapter.setListener(this);
        myprolist.setAdapter(madapter);
        // Needs an attached activity; paired with unRegisterReceiver in onDestroy.
        registerReceiver();
    }

    @Override
    protected void initEvents() {
        myprolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the player with the whole existList plus the tapped index, so the player
                // can move to neighbouring works; tag 1 is passed as is.
                Intent intent = new Intent(getActivity(), LocalMusicPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The cast holds because existList is only ever assigned an ArrayList.
                bundle.putSerializable("LocalCompose", (Serializable) existList);
                intent.putExtra("position", position);
                intent.putExtra("tag", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start makes works added or removed while the fragment was hidden show
        // up on return.
        getDataFormBD();
    }

    public void getDataFormBD(){
        // Empty existList before rebuilding so repeated onStart calls don't duplicate rows.
        if(existList!=null&&existList.size()>0){
            existList.clear();
        }else {
            existList=new ArrayList<LocalCompose>();
        }
        if(mList!=null&&mList.size()>0){
            mList.clear();
        }else {
            mList=new ArrayList<LocalCompose>();
        }

        // size() is called on the result directly, so this query must return a list, possibly
        // empty, never null.
        mList=mComposeManager.queryNoDelect();
        if (mList.size()>0){
            for (int i = 0;i<mList.size();i++){
                LocalCompose localCompose = mList.get(i);
                String name = localCompose.getCompose_name();
                String imgUrl = localCompose.getCompose_image();
                String songUrl = localCompose.getCompose_file();
                String musicType;
                // Type "0" means audio and any other value means video; a null type would throw
                // here.
                if (localCompose.getCompose_type().equals("0")){
                    musicType = "audio";
                }else {
                    musicType = "video";
                }
                //判断音频文件是否存在，不存在去掉此数据，并删除数据库数据
                File file=new File(songUrl);
                if(file.exists()){
                    songUrlList.add(songUrl);
                    nameList.add(name);
                    imgUrlList.add(imgUrl);
                    typeList.add(musicType);
                    existList.add(localCompose);
                    String isUpload=localCompose.getIsUpload();
                    // isUpload is parsed as an integer: "2" or "3" triggers an automatic upload,
                    // while "", null, "0" or "1" do nothing; a non-numeric value throws
                    // NumberFormatException.
                    if (isUpload!=null&&!isUpload.equals("")&&Integer.parseInt(isUpload)>=2){
                        startUpload(localCompose);
                        LogUtils.sysout("--------自动上传");
                    }
                }else {
                    mComposeManager.deleteCompose(localCompose.getCompose_id());
                }
            }
            // Example: three records whose files are all gone are deleted, existList stays empty
            // and message 1 shows the empty state.
            if (existList.size()>0){
                handler.sendEmptyMessageDelayed(2,100);
            }else {
                handler.sendEmptyMessageDelayed(1,100);
            }
        }else {
            handler.sendEmptyMessageDelayed(1,100);
        }
    }
    @Override
    public void click(int opt, LocalCompose item) {
        Intent intent;
        switch (opt){
            case 1:
                //点击评论跳转至评论
                String times = item.getCompose_finish();
                Long longtime = Long.valueOf(0);
                LogUtils.sysout("录制时间：" + times);
                if (times != null && !times.equals("")) {
                    try {
                        Long iten = Long.parseLong(times);
                        if (iten != 0) {
                            longtime = iten / 1000;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.sysout("您的作品时长   =" + longtime);
                    if (longtime < 60 && longtime != 0){
                        toast("您的作品时长没有超过60秒，请重新录制长一点。");
                        break;
                    }
                }
                // Only isUpload 0 or 3 opens LocalCommitActivity; 1 only logs and other values do
                // nothing; a non-numeric value throws.
                String isUploadStr=item.getIsUpload();
                int isUpload=0;
                if (isUploadStr!=null&&!isUploadStr.equals("")){
                    isUpload=Integer.parseInt(isUploadStr);
                }
                switch (isUpload){
                    case 0:
                        intent = new Intent(getActivity(), LocalCommitActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("LocalCompose", item);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(getActivity(), LocalCommitActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("LocalCompose", item);
                        intent.putExtras(bundle2);
                        startActivity(intent);
                        break;
                    case 1:
                        LogUtils.sysout("99999999999调到我的主页");
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                LogUtils.sysout("已经上传了，调到我的主页");
                intent = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent);
                break;
            case 4:
                // Drops the work from the service's waiting queue, then resets its flag to "0" so
                // the list treats it as not uploaded.
                UploadWorkService.removeWaitingDownload(item.getCompose_id());
                mComposeManager.updateCompose(item.getCompose_id(), "isUpload", "0");
                break;
            case 5:
                // The running upload is stopped through a global flag rather than by compose id,
                // then the flag is reset to "0".
                BaseApplication.isUploadStop = true;
                mComposeManager.updateCompose(item.getCompose_id(), "isUpload", "0");
                break;
            case 8:
                int position = 0;
                // Finds the item's index by compose_id; the loop doesn't break, so the last match
                // wins, and if none matches the position stays 0.
                for (int n =0;n<existList.size();n++){
                    if (existList.get(n).getCompose_id().equals(item.getCompose_id())){
                        position = n;
                    }
                }
                intent = new Intent(getActivity(), LocalMusicPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("LocalCompose", (Serializable) existList);
                intent.putExtra("position", position);
                intent.putExtra("tag", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
    /**
     * Wraps the work in an UploadWork keyed by its compose id and sends it to UploadWorkService
     * with action UPLOAD_START.
     */
    public   void startUpload(LocalCompose mLocalCompose) {
        Intent intent = new Intent(getActivity(), UploadWorkService.class);
        UploadWork mUploadWork = new UploadWork(mLocalCompose.getCompose_id(),mLocalCompose,null,0,0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("UploadWork",mUploadWork);
        intent.putExtras(bundle);
        intent.setAction("UPLOAD_START");
        getActivity().startService(intent);
    }
    public void registerReceiver() {
        mUploadReceiver = new UploadReceiver();
        mUploadReceiver.setiSetProgress(this);
        mFilter = new IntentFilter();
        // These action strings must match exactly the ones the sender broadcasts, or no progress
        // updates arrive.
        mFilter.addAction("ACTION_UPLOADING");
        mFilter.addAction("ACTION_UPLOAD_FINISH");
        mFilter.addAction("ACTION_UPLAOD_EXCEPTION");
        // This fragment was handed to the receiver as its ISetProgress callback, so matching
        // broadcasts end in the three methods below.
        getActivity().registerReceiver(mUploadReceiver, mFilter);
    }
    public void unRegisterReceiver() {
        // Guards the case where initViews never ran, so no receiver exists.
        if (mUploadReceiver != null) {
            getActivity().unregisterReceiver(mUploadReceiver);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }
    @Override
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        if (madapter!=null){
            // Forwards to the adapter, which finds the row from position and songId.
            madapter.setUploadProgress(position,percent,songId,musicType);
        }
        LogUtils.sysout("************Activity==position:"+position+",percent"+percent);
    }
    @Override
    public void setFinishImg(int position, String songId, String musicType) {
        if (madapter!=null){
            madapter.setFinishImg(position, songId, musicType);
            LogUtils.sysout("***************上传完成！");
        }
    }
    @Override
    public void setOnException(int position, String songId, String musicType) {
        if (madapter!=null){
            madapter.setOnError(position,songId,musicType);
            LogUtils.sysout("***************上传失败！");
        }
    }



}
