/*
 * Lists image folders in a dialog. Each row shows the folder's first image as a cover, with its
 * name and image count, and a tap reports the folder to an AlbumDialogItemClick before closing.
 * The row adapter reads the dialog's list field on every call, so setList decides what the rows
 * show; the listener is optional.
 */
package com.talrivik.tosing.module.ui.img_select.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.entry.ImageFloder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图页的相册（文件夹）列表：每行封面、名称和张数，点一行回调 onAlbumItemClick 并关闭。
 */
public class AlbumDialog extends Dialog {

    /**
     * Starts empty so the list view can be built in the constructor before setList is called.
     */
    private List<ImageFloder> list = new ArrayList<ImageFloder>();
    private AlbumDialogItemClick albumDialogItemClick;

    public AlbumDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_album_list);
        ListView listView = (ListView) findViewById(R.id.album_dialog_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflating against the parent with attachToRoot false gives the row the
                    // list's layout params without adding it twice.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_album_dialog, parent, false);
                }
                ImageFloder floder = list.get(position);
                ImageLoader.displayFromSDCard(floder.getFirstImagePath(), (ImageView) convertView.findViewById(R.id.album_dialog_image));
                ((TextView) convertView.findViewById(R.id.album_dialog_name)).setText(floder.getName());
                ((TextView) convertView.findViewById(R.id.album_dialog_count)).setText(floder.getCount() + "张");
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (albumDialogItemClick != null) {
                    albumDialogItemClick.onAlbumItemClick(list.get(position), position);
                }
                // Closes even when no listener is set, so any tap ends the dialog.
                dismiss();
            }
        });
    }

    public void setList(List<ImageFloder> list) {
        // Keeps the caller's list itself rather than a copy and notifies nothing, so the rows
        // follow that list the next time the list view asks the adapter.
        this.list = list;
    }

    public void setAlbumDialogItemClick(AlbumDialogItemClick albumDialogItemClick) {
        this.albumDialogItemClick = albumDialogItemClick;
    }

    public interface AlbumDialogItemClick {
        void onAlbumItemClick(ImageFloder item, int position);
    }
}
