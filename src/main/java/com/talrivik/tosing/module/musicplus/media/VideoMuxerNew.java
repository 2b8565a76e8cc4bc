/*
 * Builds the finished MP4 with mp4parser instead of MediaMuxer. VideoMuxerRecordvedio.mixAndEncode
 * mixes and encodes the audio in memory; the frames are written as an ADTS file next to the
 * output, read back as an AAC track and joined with the MV's video tracks. Temporary files,
 * including the ADTS file, are deleted after the data sources are closed, and errors are printed,
 * not thrown.
 */
package com.talrivik.tosing.module.musicplus.media;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.talrivik.tosing.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DIY 作品合成（mp4parser 版）：混音和 AAC 编码与 VideoMuxerRecordvedio 相同，
 * AAC 先写成 ADTS 文件，再用 mp4parser 和 MV 的视频轨拼成 MP4。
 */
public class VideoMuxerNew {

    private final String mOutputVideo;

    private VideoMuxerNew(String outputVideo) {
        mOutputVideo = outputVideo;
    }

    public static VideoMuxerNew createVideoMuxer(String outputVideo) {
        return new VideoMuxerNew(outputVideo);
    }

    /**
     * 参数同 VideoMuxerRecordvedio.mixRawAudio；失败只打印，不抛出
     */
    public void mixRawAudio(File videoFile, File accompanimentFile, File vocalFile, int startMs,
                            boolean includeAudioInVideo, boolean isRecorderMp3, int durationMs) {
        LogUtils.sysout("合成：视频 " + videoFile + "，伴奏 " + accompanimentFile + "，人声 " + vocalFile
                + " -> " + mOutputVideo);
        // Filled by both mixAndEncode and this method, and emptied by deletion in finally.
        List<File> temps = new ArrayList<>();
        FileDataSourceImpl aacSource = null;
        FileDataSourceImpl videoSource = null;
        try {
            VideoMuxerRecordvedio.EncodedAudio audio = VideoMuxerRecordvedio.mixAndEncode(
                    videoFile, accompanimentFile, vocalFile, startMs, includeAudioInVideo,
                    isRecorderMp3, durationMs, mOutputVideo, temps);
            // AACTrackImpl reads an ADTS stream, so the raw encoder frames are given headers in
            // writeAdts first.
            File aacFile = new File(mOutputVideo + ".aac");
            temps.add(aacFile);
            writeAdts(audio, aacFile);

            Movie movie = new Movie();
            videoSource = new FileDataSourceImpl(videoFile);
            Movie source = MovieCreator.build(videoSource);
            // Every track whose handler is "vide" is kept; the MV's own sound reaches the output
            // only through the mixed AAC.
            for (Track track : source.getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    movie.addTrack(durationMs > 0 ? crop(track, durationMs) : track);
                }
            }
            aacSource = new FileDataSourceImpl(aacFile);
            movie.addTrack(new AACTrackImpl(aacSource));

            Container container = new DefaultMp4Builder().build(movie);
            FileOutputStream fos = new FileOutputStream(mOutputVideo);
            try {
                container.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
            LogUtils.sysout("合成完成：" + mOutputVideo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The sources are closed before the temporary files are deleted.
            if (videoSource != null) {
                try {
                    videoSource.close();
                } catch (IOException ignored) {
                }
            }
            if (aacSource != null) {
                try {
                    aacSource.close();
                } catch (IOException ignored) {
                }
            }
            for (File f : temps) {
                f.delete();
            }
        }
    }

    /**
     * 只留开头 durationMs 毫秒内的样本
     */
    private static Track crop(Track track, int durationMs) {
        // The limit is in track timescale units, e.g. 30,000 ms at timescale 90,000 gives
        // 2,700,000.
        long timescale = track.getTrackMetaData().getTimescale();
        long limit = durationMs * timescale / 1000;
        long time = 0;
        long[] durations = track.getSampleDurations();
        int end = 0;
        // Sample durations are summed until the limit is reached; the sample that crosses it is
        // kept, so the track can run up to one sample past durationMs.
        while (end < durations.length && time < limit) {
            time += durations[end];
            end++;
        }
        // When every sample fits, the original track is returned unchanged.
        return end < durations.length ? new CroppedTrack(track, 0, end) : track;
    }

    /**
     * 每帧前加 7 字节 ADTS 头（AAC LC，44.1kHz，立体声）
     */
    private static void writeAdts(VideoMuxerRecordvedio.EncodedAudio audio, File file)
            throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            int profile = 2;//AAC LC
            int freqIdx = 4;//44100
            // CHANNELS is 2, so the channel configuration field is 2.
            int chanCfg = VideoMuxerRecordvedio.CHANNELS;
            byte[] header = new byte[7];
            for (byte[] frame : audio.frames) {
                // The ADTS frame length counts the 7 header bytes, e.g. a 371-byte frame gives
                // 378.
                int len = frame.length + 7;
                header[0] = (byte) 0xFF;
                header[1] = (byte) 0xF9;
                // Byte 2 holds profile minus 1 (1 for LC) in its top two bits, then the frequency
                // index, then the top bit of the channel configuration.
                header[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
                // The 13-bit length is split into 2 bits here, 8 bits in byte 4 and 3 bits in byte
                // 5; for 378 the bytes are 0x80, 0x2F and 0x5F.
                header[3] = (byte) (((chanCfg & 3) << 6) + (len >> 11));
                header[4] = (byte) ((len & 0x7FF) >> 3);
                header[5] = (byte) (((len & 7) << 5) + 0x1F);
                header[6] = (byte) 0xFC;
                out.write(header);
                out.write(frame);
            }
        } finally {
            out.close();
        }
    }
}
