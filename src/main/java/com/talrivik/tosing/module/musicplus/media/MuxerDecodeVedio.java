/*
 * Decodes the audio track of a downloaded song or video file into a WAV file through
 * AndroidAudioDecoder, behind an abstract type whose only implementation comes from
 * createVideoMuxer.
 */
package com.talrivik.tosing.module.musicplus.media;

import com.talrivik.tosing.common.utils.LogUtils;

import java.io.File;

/**
 * 把下载的歌曲（音频或视频文件）里的音轨解码保存为 PCM（WAV）文件
 */
public abstract class MuxerDecodeVedio {

    /**
     * The private constructor lets only the nested class extend this type.
     */
    private MuxerDecodeVedio() {
    }

    public static MuxerDecodeVedio createVideoMuxer() {
        return new Mp4Muxer();
    }

    /**
     * 解码 inputFile 的音轨，写入 outputFile；失败时返回 false
     */
    public abstract boolean mixRawAudio(File inputFile, File outputFile);

    private static class Mp4Muxer extends MuxerDecodeVedio {

        @Override
        public boolean mixRawAudio(File inputFile, File outputFile) {
            LogUtils.sysout("解码：" + inputFile + " -> " + outputFile);
            // 失败打印并返回 false，和 MuxerDecode3 一样
            try {
                new AndroidAudioDecoder(inputFile.getAbsolutePath())
                        .decodeToFile(outputFile.getAbsolutePath());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
