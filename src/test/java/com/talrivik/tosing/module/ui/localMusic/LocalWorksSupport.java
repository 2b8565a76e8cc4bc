package com.talrivik.tosing.module.ui.localMusic;

import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.ui.music_download.WorksBean;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.talrivik.tosing.AppSteps.text;

/**
 * Local works as the recording screens leave them (a file in MyFileUtil.DIR_COMPOSE and a
 * ComposeManager row) and downloaded works as the work pages leave them (DIR_WORK/&lt;id&gt;.mp3|.mp4
 * and a WorksManager row).
 */
public final class LocalWorksSupport {

    static final File SEED = new File("stubs/server/seed/files");
    /** Length given to every local work file. */
    static final int WORK_MS = 10000;

    private LocalWorksSupport() {
    }

    /** Empties the works tables and folders an earlier test may have filled. */
    static void clear() {
        ComposeManager compose = ComposeManager.getComposeManager(RuntimeEnvironment.getApplication());
        for (LocalCompose c : compose.queryAll()) {
            compose.deleteCompose(c.getCompose_id());
        }
        WorksManager works = WorksManager.getWorksManager(RuntimeEnvironment.getApplication());
        for (WorksBean w : works.queryAllWorks()) {
            works.deleteWorks(w.getWorkId(), w.getMusicType());
        }
        for (File dir : new File[]{MyFileUtil.DIR_COMPOSE, MyFileUtil.DIR_WORK, MyFileUtil.DIR_LRC}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }

    /**
     * One of my works: type "0" is a recorded song (mp3), "1" a recorded video (mp4); finishMs its
     * length as the recorder stores it. withFile false leaves the row without its file.
     */
    public static LocalCompose myWork(String id, String name, String type, long finishMs, boolean withFile) throws Exception {
        boolean audio = "0".equals(type);
        File file = new File(MyFileUtil.DIR_COMPOSE, name + id + (audio ? ".mp3" : ".mp4"));
        if (withFile) {
            copy(audio ? "silence.mp3" : "clip.mp4", file);
        }
        LocalCompose c = new LocalCompose();
        c.setCompose_id(id);
        c.setCompose_name(name);
        c.setCompose_type(type);
        c.setCompose_file(file.getPath());
        c.setCompose_image(new File(SEED, "cover.png").getAbsolutePath());
        c.setCompose_begin("0");
        c.setCompose_finish(String.valueOf(finishMs));
        c.setCreateDate("2024-06-0" + id.charAt(id.length() - 1) + " 10:00:00");
        c.setSongId("2001");
        c.setBzUrl(audio ? "bz.mp3" : "bz.mp4");
        c.setCompose_delete("0");
        ComposeManager.getComposeManager(RuntimeEnvironment.getApplication()).insertCompose(c);
        return c;
    }

    /** A downloaded work of someone else; mvType "4" is an MP3, "2" an MV. */
    public static WorksBean downloadedWork(String workId, String name, String musicType, String mvType, String songId,
                                           boolean withFile) throws Exception {
        boolean audio = "audio".equals(musicType);
        if (withFile) {
            copy(audio ? "silence.mp3" : "clip.mp4", new File(MyFileUtil.DIR_WORK, workId + (audio ? ".mp3" : ".mp4")));
        }
        WorksBean bean = new WorksBean(workId, "1002", "files/cover.png", musicType, 0, 0, 0, 0, name,
                "download", mvType, songId, musicType, "500");
        WorksManager.getWorksManager(RuntimeEnvironment.getApplication()).insertWork(bean);
        return bean;
    }

    private static void copy(String seedFile, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File(SEED, seedFile).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(to.getPath()), new ShadowMediaPlayer.MediaInfo(WORK_MS, 0));
    }

    /** The row view the list shows at position (bound by its adapter). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** Position of the row whose name view (nameId) reads name. */
    static int rowOf(ListView list, int nameId, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(rowText(list, i, nameId))) {
                return i;
            }
        }
        return -1;
    }

    static ListView myWorksList(android.app.Activity a) {
        return (ListView) a.findViewById(R.id.lv_localmusic_mypro);
    }
}
