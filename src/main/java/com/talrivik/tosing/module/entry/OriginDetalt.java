package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A work's page: the work, the store banners (lbList) and the barrage messages (tmList).
 */
public class OriginDetalt {
    private DetailBean detail;
    private List<LbListBean> lbList = new ArrayList<>();
    private List<TmListBean> tmList = new ArrayList<>();

    public static OriginDetalt objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), OriginDetalt.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public List<LbListBean> getLbList() {
        return lbList;
    }

    public List<TmListBean> getTmList() {
        return tmList;
    }

    /**
     * The work: type "audio" or "video"; vipName/imgHead its author; ycUrl the file to play, ycDetailUrl the
     * share link; songId/songType/songName/singerName/songImgAlbumUrl the song it sings; gcUrl the .lrc lyric;
     * skipPrelude the prelude length in ms as text; tjdm "1" hides the barrage; plhf1 "1" closes comments;
     * gz "0" when the user follows the author, "1" not; sc "0" when the user collected it, "1" not.
     */
    public static class DetailBean {
        private String name;
        private String type;
        private String remark;
        private String createDate;
        private String vipName;
        private String imgHead;
        private String imgAlbumUrl;
        private String ycUrl;
        private String ycDetailUrl;
        private String songId;
        private String songType;
        private String songName;
        private String singerName;
        private String songImgAlbumUrl;
        private String gcUrl;
        private String skipPrelude;
        private String tjdm;
        private String plhf1;
        private String gz;
        private String sc;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getVipName() {
            return vipName;
        }

        public String getImgHead() {
            return imgHead;
        }

        public String getImgAlbumUrl() {
            return imgAlbumUrl;
        }

        public String getYcUrl() {
            return ycUrl;
        }

        public String getYcDetailUrl() {
            return ycDetailUrl;
        }

        public String getSongId() {
            return songId;
        }

        public String getSongType() {
            return songType;
        }

        public String getSongName() {
            return songName;
        }

        public String getSingerName() {
            return singerName;
        }

        public String getSongImgAlbumUrl() {
            return songImgAlbumUrl;
        }

        public String getGcUrl() {
            return gcUrl;
        }

        public String getSkipPrelude() {
            return skipPrelude;
        }

        public String getTjdm() {
            return tjdm;
        }

        public String getPlhf1() {
            return plhf1;
        }

        public String getGz() {
            return gz;
        }

        public void setGz(String gz) {
            this.gz = gz;
        }

        public String getSc() {
            return sc;
        }

        public void setSc(String sc) {
            this.sc = sc;
        }
    }

    /**
     * A store banner: its picture and the page it opens.
     */
    public static class LbListBean {
        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * A barrage message and its writer's avatar.
     */
    public static class TmListBean {
        private String content;
        private String imgHead;

        public String getContent() {
            return content;
        }

        public String getImgHead() {
            return imgHead;
        }
    }
}
