/*
 * Decodes the audio track of a recorded video into a separate audio file. Callers get an instance
 * from the static factory and call mixRawAudio. That hands the input path to AndroidAudioDecoder
 * and reports success or failure as a boolean.
 */
package com.talrivik.tosing.module.musicplus.media;

import android.annotation.TargetApi;
import android.os.Build;

import com.talrivik.tosing.common.utils.LogUtils;

import java.io.File;

/**
 * 将输入视频文件中的音轨解码保存为音频文件
 */
public abstract class MuxerDecode3 {

    private static final String TAG = "VideoMuxer";
    String mOutputVideo;
    /**
     * Private, so only the nested subclass can extend this class; it just keeps the output path.
     */
    private MuxerDecode3(String outputVideo) {
        mOutputVideo = outputVideo;
    }


    /**
     * Always returns an Mp4Muxer, passing the path straight through.
     */
    public static final MuxerDecode3 createVideoMuxer(String outputVideo) {
        return new Mp4Muxer(outputVideo);
    }


    /**
     * 解码 mRecorderMvFile 中的音频，写入 audioRawFile；失败时返回 false
     */
    public abstract boolean mixRawAudio(File mRecorderMvFile,File videoRawFile, File audioRawFile, boolean includeAudioInVideo,boolean isRecorderMp3);

    private static class Mp4Muxer extends MuxerDecode3 {

        private static final String AUDIO_MIME = "audio/mp4a-latm";

        private long rawAudioSize;

        private static final long audioBytesPerSample = 88200L;

        public Mp4Muxer(String outputVideo) {
            super(outputVideo);
        }


        /**
         * The TargetApi annotation marks this method as using API level 18 calls, so callers must
         * not reach it on older devices.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public boolean mixRawAudio(File mRecorderMvFile,File videoRawFile, File audioRawFile, boolean includeAudioInVideo,boolean isRecorderMp3) {

            LogUtils.sysout("传递进来的相关路径：下载的 inputVideoFile ="+mRecorderMvFile+"  解码后的mp4路径decodeVideo ="+videoRawFile +"解码后的mp3路径 decodeAudio"+audioRawFile);


            // Any failure, including a null file, is printed and returns false, so the caller can
            // tell that audioRawFile was not written.
            try {
                // A null mRecorderMvFile throws here, before any decoding starts.
                AndroidAudioDecoder audioDecoder = new AndroidAudioDecoder(mRecorderMvFile.getAbsolutePath());
                audioDecoder.decodeToFile("" + audioRawFile.getAbsolutePath());//解码后的音频输出文件
                // Reached only when decodeToFile returned without throwing.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }


}
