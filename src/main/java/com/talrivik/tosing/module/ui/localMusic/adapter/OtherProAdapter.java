/*
 * Binds ListBean songs into reusable rows showing album art, song name, singer, play count and a
 * video tag. Data enters through setDataList, addDataList or clear, and each is followed by
 * notifyDataSetChanged so the list redraws. getView keeps child views in a ViewHolder stored in
 * the row tag. It wires two click targets per row to excuterQXRItem, which passes a click type,
 * the position and the whole song list to the AdapterListListener set with setListener. Images
 * load through the shared ImageLoader with one fallback drawable.
 */
package com.talrivik.tosing.module.ui.localMusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.entry.ListBean;

import java.util.ArrayList;
import java.util.List;

public class OtherProAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	/**
	 * Starts empty and is only cleared or appended to, never reassigned, so the listener always
	 * receives this same live list.
	 */
	private List<ListBean> songList = new ArrayList<>();
	private Animation mAnimation;
	/**
	 * Shown while loading, for an empty URI and on failure; getImageViewLoa sets all three from
	 * this one value.
	 */
	private int ImageOnFail = R.drawable.tv_mv;
	/**
	 * -1 means no row is selected; setSelectPos refreshes the list only when the value actually
	 * changes.
	 */
	private int selectPos = -1;
	private AdapterListListener<List<ListBean>> listener;


	public OtherProAdapter(Context ct) {
		context = ct;
	}

	public void setSelectPos(int p) {
		if (selectPos != p) {
			selectPos = p;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return songList == null ? 0 : songList.size();
	}

	@Override
	public ListBean getItem(int position) {
		return songList == null || songList.size() <= position ? null : songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListBean topModel = getItem(position);
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_localmusic_otherpro, null);
			holder = new ViewHolder();
			holder.showimager = (ImageView) convertView.findViewById(R.id.showimager);
			holder.tvSong = (TextView) convertView.findViewById(R.id.adapter_topmusic_tvSong);
			holder.tvSinger = (TextView) convertView.findViewById(R.id.adapter_topmusic_tvName);
			holder.playedNum = (TextView) convertView.findViewById(R.id.adapter_topmusic_playedNum);
			holder.tag = (TextView) convertView.findViewById(R.id.adapter_topmusic_tag);
			holder.tvPractice = (TextView) convertView.findViewById(R.id.statue_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (topModel != null) {
			String Userpic = topModel.getimgAlbumUrl();
			// A null or empty URL skips loading, so a recycled row keeps the image it showed
			// before.
			if (Userpic != null && !Userpic.equals("")) {
				getImageViewLoa(holder.showimager, Userpic, ImageOnFail);
			}
		}
		String name = topModel.getname();
		String singerName = topModel.getsingerName();
		if (name != null) {
			holder.tvSong.setText(name);
		}
		if (singerName != null) {
			holder.tvSinger.setText(singerName);
		}
		// Calling equals on the literal means a null type hides the tag instead of throwing.
		if ("video".equals(songList.get(position).getType())) {
			holder.tag.setVisibility(View.VISIBLE);
		} else {
			holder.tag.setVisibility(View.GONE);
		}
		int num = topModel.getnum();
		// Counts of ten thousand or more show in units of 万 with one truncated decimal: 123456
		// gives wan 12 and qian 3, so "12.3万"; 129999 gives "12.9万", not 13.0.
		if (num < 10000) {
			holder.playedNum.setText("" + num);
		} else {
			int wan = num / 10000;
			int qian = num / 1000 % 10;
			holder.playedNum.setText(wan + "." + qian + "万");
		}

		// Listeners are reset on every bind because rows are recycled, so each click reports the
		// item now shown; type 1 is the image, type 2 the practice label.
		holder.showimager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				excuterQXRItem(1, position, songList);
			}
		});
		holder.tvPractice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				excuterQXRItem(2, position, songList);
			}
		});

		return convertView;
	}

	class ViewHolder {
		// ListView中的Item的各种组件
		public TextView tvSong, tvSinger,playedNum,tag;
		private ImageView showimager;
		private TextView tvPractice;
	}

	public AdapterListListener<List<ListBean>> getListener() {
		return listener;
	}

	public void setListener(AdapterListListener<List<ListBean>> listener) {
		this.listener = listener;
	}

	//通知监听器条目被点击
	private void excuterQXRItem(int type, int position, List<ListBean> songList) {
		if (listener != null) {
			listener.click(type, position, songList);
		}
	}

	/**
	 * 为imageview设置加载中、空地址和加载失败时的备用图片
	 */
	public void getImageViewLoa(ImageView mImageView, String  imageUrl, int ImageOnFail) {
		// 通过DisplayImageOptions类构建一个对象，
		// 显示策略
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置正在加载显示的图片
				.showStubImage(ImageOnFail)
				// 设置请求的Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(ImageOnFail)
				// 设置加载失败时的图片
				.showImageOnFail(ImageOnFail)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.cacheInMemory(true)
				// 开启文件缓存
				.cacheOnDisk(true)
				// 设置图片头像的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成

		// 加载图片
		ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);

	}

	/**
	 * Replaces the contents in place and redraws; a null argument makes addAll throw
	 * NullPointerException after the list has already been cleared.
	 */
	public void setDataList(List<ListBean> list) {
		if (songList!=null && !songList.isEmpty()){
			songList.clear();
		}
		songList.addAll(list);
		notifyDataSetChanged();
	}

	public void addDataList(List<ListBean> list) {
		if (songList!=null){
			songList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		if (songList!=null){
			songList.clear();
			notifyDataSetChanged();
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}
}
