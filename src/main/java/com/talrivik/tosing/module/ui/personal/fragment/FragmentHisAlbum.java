/*
 * Shows another user's photo album as a read-only image grid, with an empty-state layout when
 * there are no pictures. The album given to the constructor, or one fetched later by getAlbumData
 * for hisId, is kept in albumList. initData turns its entries into ImageModel items in selectList
 * and hands them to the PhotoAlbumAdapter. Network results reach the views through handler
 * messages: a success with pictures posts 3001, and a failure posts -1. Tapping a cell opens
 * ImageShow with the whole list and a 1-based position.
 */
package com.talrivik.tosing.module.ui.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Album;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.diyVedio.ImageShow;
import com.talrivik.tosing.module.ui.diyVedio.adapter.PhotoAlbumAdapter;
import com.talrivik.tosing.module.ui.diyVedio.net.DiyVedioNet;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressLint("ValidFragment")
public class FragmentHisAlbum extends BaseFragment implements PhotoAlbumAdapter.OnSelectItemTouch, View.OnClickListener {
    private GridView mGridview;
    private LinearLayout noimageshow;
    String responsemsg = "请求数据为空";
    private PhotoAlbumAdapter madapter;
    OriginWorkNew.ResultsBean mWorkInfo = null;
    int curPage = 1;
    boolean islast = false;
    private TwinklingRefreshLayout refreshLayout;
    int selectposition = 0;
    private List<ImageModel> selectList = new ArrayList<ImageModel>();

    int num = 0;
    /**
     * Upper limit for the album; getAlbumData falls back to 20 when the server reports zero or
     * less.
     */
    int maxNum = 20;
    int tag;
    User user;
    String hisId;

    private ImageModel mImageModel;
    private Album albumList;

    /**
     * Stores the user id that getAlbumData asks about and the album that initData shows first.
     */
    public FragmentHisAlbum(int worksType, Album albumList, int tag, String hisId) {
        this.hisId = hisId;
        if (this.albumList != null && this.albumList.getList() != null && this.albumList.getList().size() > 0) {
            this.albumList.getList().clear();
        }
        this.albumList = albumList;
    }


    /**
     * -1 shows the network error toast; 0 and 3001 rebuild the grid from albumList.
     */
    @Override
    public void handMsg(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
            case 3001:
                initData();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging restarts from page 1 each time the fragment is created.
        curPage = 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_his;
    }


    @Override
    protected void initViews() {
        mGridview = (GridView) root.findViewById(R.id.lv_list_image);
        noimageshow = (LinearLayout) root.findViewById(R.id.ll_no_iamge_show);

        madapter = new PhotoAlbumAdapter(getActivity());
        madapter.setOnSelectItemTouch(this);
        mGridview.setAdapter(madapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any non-null cell opens ImageShow with the full image list, not only the tapped
                // item. The position is shifted by one, so the first cell sends 1.
                ImageModel data = (ImageModel) parent.getItemAtPosition(position);
                if (data != null) {
                    Intent intent = new Intent(getActivity(), ImageShow.class);
                    Bundle bundle = new Bundle();
                    // The cast holds because selectList is an ArrayList.
                    bundle.putSerializable("selectList", (Serializable) selectList);
                    intent.putExtras(bundle);
                    intent.putExtra("position", (position + 1));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initEvents() {

    }


    @Override
    protected void initData() {
        // A null albumList leaves the grid and the empty-state layout as they were.
        if (albumList != null) {
            noimageshow.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
            // Clearing first stops repeated calls, one for each 0 or 3001 message, from appending
            // duplicates of the same pictures.
            if (selectList != null && selectList.size() > 0)
                selectList.clear();
            // Each album entry becomes a new ImageModel carrying its id and image URL; mImageModel
            // only points at the most recent one.
            for (int i = 0; i < albumList.getList().size(); i++) {
                mImageModel = new ImageModel();
                mImageModel.setId(albumList.getList().get(i).getId());
                mImageModel.setImageUrl(albumList.getList().get(i).getImg());
                selectList.add(mImageModel);
            }
            // An album with zero entries ends on the empty-state layout, which overrides the
            // visibility set above.
            if (selectList != null && selectList.size() > 0) {
                madapter.setData(selectList);
                madapter.setImageEdit(false);
                madapter.notifyDataSetChanged();
                mGridview.setVisibility(View.VISIBLE);
                noimageshow.setVisibility(View.GONE);
            } else {
                mGridview.setVisibility(View.GONE);
                noimageshow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemtTouch(PhotoAlbumAdapter.ViewHolder holder, ImageModel data) {

    }

    @Override
    public void onClick(View v) {
    }

    public void getAlbumData() {
        // Requests hisId's album with the fixed argument "1".
        DiyVedioNet.api_getAlbumList(getActivity(), hisId, "1", new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // The failure toast appears one second later through the -1 message rather than
                // inside this callback.
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // An OkHttp body can be read only once, so its text is kept in data for both
                // logging and parsing.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                // A nonzero code, like the empty-album case below, posts nothing and leaves the
                // grid unchanged.
                if (code == 0) {

                    // albumList is replaced before any message is posted, so initData sees the new
                    // album. num and maxNum are taken from the same object; a maxNum of 0 becomes
                    // 20, while 35 stays 35.
                    albumList = Album.objectFromData(data, "data");
                    if (albumList != null) {
                        num = albumList.getNum();
                        maxNum = albumList.getMaxNum() > 0 ? albumList.getMaxNum() : 20;
                    }

                    if (albumList == null || albumList.getList() == null || albumList.getList().isEmpty()) {
                    } else {
                        // Posts 3001, which makes handMsg call initData one second later and
                        // rebuild the grid from the new album.
                        handler.sendEmptyMessageDelayed(3001, 1000);
                    }
                }
            }
        });
    }
}
