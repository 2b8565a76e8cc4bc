/*
 * Shows the user's own works and tracks each one's upload state for the row button. Two maps keyed
 * by compose id override the stored isUpload value. uploading holds the live percentage and wins
 * over everything; states holds the outcomes seen on this screen. Broadcast callbacks feed both
 * maps, a press on a queued or uploading row records a cancel, and setDataList drops stale
 * outcomes when fresh rows arrive. bindUploadState turns the combined state into the button text
 * and the opt code passed to the listener.
 */
package com.talrivik.tosing.module.ui.localMusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.musicInfo.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的作品列表。每行：封面（点按播放，opt 8）、作品名、类型、日期、时长，右侧是上传状态按钮：
 * 未上传 "上传" / 上传失败 "重新上传" → opt 1（去提交）；已上传 → opt 2（我的主页）；
 * 排队中 "等待上传" → opt 4（取消排队）；正在上传 "上传中 x%" → opt 5（停止上传）。
 * 上传广播按作品 id（songId 参数）找到对应的行。
 */
public class MyProAdapter extends BaseAdapter {

    /**
     * These codes use the same numbering as isUpload, so a stored value and a recorded outcome go
     * through the same switch in bindUploadState.
     */
    private static final int STATE_FINISH = 1;
    private static final int STATE_ERROR = 3;
    private static final int STATE_CANCEL = 0;

    private Context context;
    private List<LocalCompose> list = new ArrayList<>();
    private AdapterCommonListener<LocalCompose> listener;
    /**
     * 正在上传的作品 id → 已上传的百分比
     */
    private Map<String, Integer> uploading = new HashMap<>();
    /**
     * 本界面上已知的上传结果（完成、失败、被取消），覆盖作品里读出来的 isUpload
     */
    private Map<String, Integer> states = new HashMap<>();

    public MyProAdapter(Context context) {
        this.context = context;
    }

    public void setListener(AdapterCommonListener<LocalCompose> listener) {
        this.listener = listener;
    }

    /**
     * 新读出的作品已带着最新的 isUpload，之前记下的结果不再需要；仍在排队/上传中的作品保留进度。
     */
    public void setDataList(List<LocalCompose> data) {
        list.clear();
        states.clear();
        if (data != null) {
            list.addAll(data);
        }
        // An id keeps its percentage only if its fresh row still has isUpload "2". For example, a
        // row reloaded as "1" loses its entry and shows as uploaded.
        Map<String, Integer> still = new HashMap<>();
        for (LocalCompose compose : list) {
            String id = compose.getCompose_id();
            if (id != null && uploading.containsKey(id) && "2".equals(compose.getIsUpload())) {
                still.put(id, uploading.get(id));
            }
        }
        uploading = still;
        notifyDataSetChanged();
    }

    public void setUploadProgress(int position, int percent, String songId, String musicType) {
        if (songId == null) {
            return;
        }
        // A new progress value clears any recorded outcome so the percentage shows instead; a null
        // id is ignored.
        states.remove(songId);
        uploading.put(songId, percent);
        notifyDataSetChanged();
    }

    public void setFinishImg(int position, String songId, String musicType) {
        endUpload(songId, STATE_FINISH);
    }

    public void setOnError(int position, String songId, String musicType) {
        // 手动停止的作品已记为取消，保持 "上传"
        if (songId != null && states.containsKey(songId)) {
            uploading.remove(songId);
            notifyDataSetChanged();
            return;
        }
        // In any other case the error is recorded, so the row offers a retry with opt 1.
        endUpload(songId, STATE_ERROR);
    }

    private void endUpload(String composeId, int state) {
        // A null id is ignored because no row could match it.
        if (composeId == null) {
            return;
        }
        uploading.remove(composeId);
        states.put(composeId, state);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LocalCompose getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_localmusic_mypro, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.item_mypro_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_mypro_name);
            holder.tag = (TextView) convertView.findViewById(R.id.item_mypro_tag);
            holder.date = (TextView) convertView.findViewById(R.id.item_mypro_date);
            holder.time = (TextView) convertView.findViewById(R.id.item_mypro_time);
            holder.upload = (TextView) convertView.findViewById(R.id.item_mypro_upload);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.item_mypro_pb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listeners below capture this item and its opt, so a recycled row always acts on the
        // work it currently shows.
        final LocalCompose item = getItem(position);

        showCover(holder.cover, item.getCompose_image());
        // An empty or missing name falls back to a default label.
        holder.name.setText(item.getCompose_name() != null && !item.getCompose_name().equals("")
                ? item.getCompose_name() : "趣唱");
        // Type "0" is labelled MP3 and "4" is labelled DIY; every other value, null included, is
        // labelled MV.
        if ("0".equals(item.getCompose_type())) {
            holder.tag.setText("MP3");
        } else if ("4".equals(item.getCompose_type())) {
            holder.tag.setText("DIY");
        } else {
            holder.tag.setText("MV");
        }
        holder.date.setText(item.getCreateDate());
        holder.time.setText(TimeUtil.mill2mmss(finishMs(item)));

        final int opt = bindUploadState(holder, item);
        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only queued (4) and uploading (5) rows record a local cancel; for opt 1 and 2
                // the listener alone decides what happens.
                if (opt == 4 || opt == 5) {
                    // 取消后这一行回到 "上传"
                    uploading.remove(item.getCompose_id());
                    states.put(item.getCompose_id(), STATE_CANCEL);
                    notifyDataSetChanged();
                }
                click(opt, item);
            }
        });
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(8, item);
            }
        });
        return convertView;
    }

    /**
     * 按作品的上传状态设置按钮文字和进度条，返回点按按钮时要发出的 opt
     */
    private int bindUploadState(ViewHolder holder, LocalCompose item) {
        String id = item.getCompose_id();
        holder.progress.setVisibility(View.GONE);
        // A live percentage wins over any stored or recorded state, so the row shows progress and
        // offers stop (5).
        Integer percent = uploading.get(id);
        if (percent != null) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress(percent);
            holder.upload.setText("上传中 " + percent + "%");
            return 5;
        }
        int state;
        // An outcome recorded on this screen takes precedence over the database value.
        if (states.containsKey(id)) {
            state = states.get(id);
        } else {
            state = 0;
            // An empty, missing or non-numeric isUpload counts as 0, meaning not uploaded.
            try {
                if (item.getIsUpload() != null && !item.getIsUpload().equals("")) {
                    state = Integer.parseInt(item.getIsUpload());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        switch (state) {
            case STATE_FINISH:
                holder.upload.setText("已上传");
                return 2;
            case STATE_ERROR:
                holder.upload.setText("重新上传");
                return 1;
            case 0:
                holder.upload.setText("上传");
                return 1;
            // Any other value is treated as queued. For example, isUpload "2" with no live
            // percentage shows the waiting text and opt 4.
            default:
                holder.upload.setText("等待上传");
                return 4;
        }
    }

    /**
     * 作品封面（列表和发布页共用）：空的给默认图，网络图片经缓存加载，其余是本地文件路径。
     */
    public static void showCover(ImageView cover, String image) {
        if (image == null || image.equals("")) {
            cover.setImageResource(R.drawable.tv_mv);
        } else if (RegValUtil.containsString(image, "http")) {
            ImageLoader.getImageViewLoad(cover, image, R.drawable.tv_mv);
        } else {
            ImageLoader.displayFromSDCard(image, cover);
        }
    }

    /**
     * 作品时长（毫秒），未记下或不是数字时为 0（列表和发布页共用）。
     */
    public static long finishMs(LocalCompose item) {
        try {
            // Any failure, including a null value, gives 0.
            return Long.parseLong(item.getCompose_finish());
        } catch (Exception e) {
            return 0;
        }
    }

    private void click(int opt, LocalCompose item) {
        // Without a listener a press does nothing more, although getView still records a cancel
        // first.
        if (listener != null) {
            listener.click(opt, item);
        }
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView tag;
        TextView date;
        TextView time;
        TextView upload;
        ProgressBar progress;
    }
}
