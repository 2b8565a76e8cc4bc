/*
 * Mixes the accompaniment, the recorded vocal and optionally the MV's own sound into one 44.1 kHz
 * stereo stream, encodes it to AAC and writes it with the MV's picture into an MP4 through
 * MediaMuxer. mixAndEncode does the audio work for this class and VideoMuxerNew: it opens one
 * PcmReader per source, decoding to temporary WAV files where needed, sums their frames with
 * clipping and keeps the encoded frames in memory. mixRawAudio then copies the first video track's
 * samples as they are, writes the audio frames, and deletes the temporary files in finally.
 */
package com.talrivik.tosing.module.musicplus.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.talrivik.tosing.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * DIY 作品合成：把 MV 视频的画面，和伴奏 + 录制的人声混音后编码成的 AAC，
 * 用 MediaMuxer 写成一个 MP4 文件。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoMuxerRecordvedio {

    private static final String TAG = "VideoMuxer";
    /**
     * Shared with VideoMuxerNew, whose ADTS header is built for exactly this rate and channel
     * count.
     */
    static final String AUDIO_MIME = "audio/mp4a-latm";
    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = 2;
    private static final int BIT_RATE = 128000;
    /**
     * 1024 stereo 16-bit frames, i.e. 4096 bytes per encoder input.
     */
    private static final int FRAMES_PER_INPUT = 1024;
    private static final long TIMEOUT_US = 10000;

    private final String mOutputVideo;

    private VideoMuxerRecordvedio(String outputVideo) {
        mOutputVideo = outputVideo;
    }

    public static VideoMuxerRecordvedio createVideoMuxer(String outputVideo) {
        return new VideoMuxerRecordvedio(outputVideo);
    }

    /**
     * @param videoFile           MV 视频，取它的画面
     * @param accompanimentFile   伴奏，WAV 或 44.1kHz 立体声裸 PCM（已解码好的缓存文件）
     * @param vocalFile           录制的人声
     * @param startMs             人声开始时伴奏的位置（毫秒），伴奏从这里开始混
     * @param includeAudioInVideo MV 视频自带的音轨也混进去
     * @param isRecorderMp3       人声是录音文件（WAV 或裸 PCM）；false 时人声文件是录像，先解码它的音轨
     * @param durationMs          作品时长（毫秒），画面和声音都截到这个长度；不大于 0 时不截
     *                            失败只打印，不抛出
     */
    public void mixRawAudio(File videoFile, File accompanimentFile, File vocalFile, int startMs,
                            boolean includeAudioInVideo, boolean isRecorderMp3, int durationMs) {
        LogUtils.sysout("合成：视频 " + videoFile + "，伴奏 " + accompanimentFile + "，人声 " + vocalFile
                + " -> " + mOutputVideo);
        List<File> temps = new ArrayList<>();
        MediaMuxer muxer = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            // Audio is mixed first, so a failure there ends the method before any output file is
            // created.
            EncodedAudio audio = mixAndEncode(videoFile, accompanimentFile, vocalFile, startMs,
                    includeAudioInVideo, isRecorderMp3, durationMs, mOutputVideo, temps);

            extractor.setDataSource(videoFile.getAbsolutePath());
            int videoIndex = -1;
            MediaFormat videoFormat = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    videoIndex = i;
                    videoFormat = f;
                    break;
                }
            }

            File out = new File(mOutputVideo);
            // Parent directories are created so that MediaMuxer can create the file.
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            muxer = new MediaMuxer(mOutputVideo, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = -1;
            // Tracks must be added before start(); an MV with no video gives an audio-only MP4,
            // and a missing encoder format gives no audio track.
            if (videoFormat != null) {
                videoTrack = muxer.addTrack(videoFormat);
            }
            int audioTrack = audio.format != null ? muxer.addTrack(audio.format) : -1;
            muxer.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            if (videoTrack >= 0) {
                extractor.selectTrack(videoIndex);
                // The buffer must fit the largest sample; 1 MiB is used when the format gives no
                // maximum.
                int maxSize = videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
                ByteBuffer buffer = ByteBuffer.allocate(maxSize);
                long durationUs = durationMs > 0 ? durationMs * 1000L : Long.MAX_VALUE;
                while (true) {
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    long time = extractor.getSampleTime();
                    // A sample exactly at the limit is still written; the first one after it ends
                    // the copy.
                    if (time > durationUs) {
                        break;
                    }
                    // The extractor's sync flag becomes the muxer's key-frame flag, so the output
                    // keeps its sync samples.
                    int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    info.set(0, size, time, flags);
                    muxer.writeSampleData(videoTrack, buffer, info);
                    extractor.advance();
                }
            }
            // Audio is written after all the video, with the encoder's timestamps, which start at
            // 0.
            if (audioTrack >= 0) {
                for (int i = 0; i < audio.frames.size(); i++) {
                    byte[] frame = audio.frames.get(i);
                    info.set(0, frame.length, audio.timesUs.get(i), 0);
                    muxer.writeSampleData(audioTrack, ByteBuffer.wrap(frame), info);
                }
            }
            muxer.stop();
            LogUtils.sysout("合成完成：" + mOutputVideo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            extractor.release();
            for (File f : temps) {
                f.delete();
            }
        }
    }

    // ---- 混音与 AAC 编码（VideoMuxerNew 共用） ----

    /**
     * 编码好的 AAC 帧（不含 ADTS 头）和它们的时间戳
     */
    static class EncodedAudio {
        /**
         * Stays null until the encoder reports its output format.
         */
        MediaFormat format;
        /**
         * frames and timesUs are parallel lists, matched by index.
         */
        final List<byte[]> frames = new ArrayList<>();
        final List<Long> timesUs = new ArrayList<>();
    }

    /**
     * 把伴奏（从 startMs 起）、人声和（可选）视频原声混成 44.1kHz 立体声，编码为 AAC。
     * 需要先解码的文件解到 outputPath 旁边的临时 WAV，文件记进 temps 由调用方删除。
     */
    static EncodedAudio mixAndEncode(File videoFile, File accompanimentFile, File vocalFile,
                                     int startMs, boolean includeAudioInVideo,
                                     boolean isRecorderMp3, int durationMs, String outputPath,
                                     List<File> temps) throws IOException {
        List<AndroidAudioDecoder.PcmReader> readers = new ArrayList<>();
        MediaCodec encoder = null;
        try {
            AndroidAudioDecoder.PcmReader accompaniment =
                    new AndroidAudioDecoder.PcmReader(accompanimentFile);
            // Added at once so that finally closes it even if a later step throws.
            readers.add(accompaniment);
            if (startMs > 0) {
                // Consumes output frames, e.g. 2000 ms is 88,200 frames, so the accompaniment
                // position startMs lines up with the vocal's first frame.
                accompaniment.skipMs(startMs);
            }

            File vocalPcm = vocalFile;
            if (!isRecorderMp3) {
                vocalPcm = new File(outputPath + ".vocal.wav");
                // Recorded before decoding, so a partial file is deleted even when decoding
                // throws.
                temps.add(vocalPcm);
                new AndroidAudioDecoder(vocalFile.getAbsolutePath())
                        .decodeToFile(vocalPcm.getAbsolutePath());
            }
            readers.add(new AndroidAudioDecoder.PcmReader(vocalPcm));

            if (includeAudioInVideo) {
                File videoPcm = new File(outputPath + ".mv.wav");
                temps.add(videoPcm);
                try {
                    new AndroidAudioDecoder(videoFile.getAbsolutePath())
                            .decodeToFile(videoPcm.getAbsolutePath());
                    readers.add(new AndroidAudioDecoder.PcmReader(videoPcm));
                } catch (IOException e) {
                    // 视频没有音轨（例如图片合成的 MV）时只混伴奏和人声
                    LogUtils.w(TAG, "视频没有可用的音轨：" + e.getMessage());
                }
            }

            MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            // Matches the size of one PCM chunk, 4096 bytes.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAMES_PER_INPUT * CHANNELS * 2);
            encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            EncodedAudio result = new EncodedAudio();
            // e.g. 30,000 ms gives 1,323,000 frames.
            long totalFrames = durationMs > 0 ? (long) durationMs * SAMPLE_RATE / 1000
                    : Long.MAX_VALUE;
            long fed = 0;
            boolean inputDone = false;
            short[] frame = new short[2];
            byte[] pcm = new byte[FRAMES_PER_INPUT * CHANNELS * 2];
            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inIndex];
                        buffer.clear();
                        // The smallest of 1024, what the buffer holds and what is left; for 30 s
                        // the last chunk is 1,323,000 − 1291 × 1024 = 1016 frames.
                        int count = (int) Math.min(Math.min(FRAMES_PER_INPUT,
                                buffer.capacity() / (CHANNELS * 2)), totalFrames - fed);
                        // With no duration the input ends once every reader is at its end; with a
                        // duration, sources that end sooner go on as silence until totalFrames.
                        if (durationMs <= 0 && allEnded(readers)) {
                            count = 0;
                        }
                        if (count <= 0) {
                            // Presentation time comes from frames fed so far, e.g. 44,100 frames
                            // give 1,000,000 µs.
                            encoder.queueInputBuffer(inIndex, 0, 0, fed * 1000000L / SAMPLE_RATE,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // Each reader moves one frame per output frame; the sum is kept in an
                            // int so several sources cannot overflow before clipping.
                            for (int i = 0; i < count; i++) {
                                int l = 0;
                                int r = 0;
                                for (AndroidAudioDecoder.PcmReader reader : readers) {
                                    reader.next(frame);
                                    l += frame[0];
                                    r += frame[1];
                                }
                                // Interleaved left then right, 4 bytes per frame.
                                putSample(pcm, i * 4, l);
                                putSample(pcm, i * 4 + 2, r);
                            }
                            buffer.put(pcm, 0, count * 4);
                            encoder.queueInputBuffer(inIndex, 0, count * 4,
                                    fed * 1000000L / SAMPLE_RATE, 0);
                            fed += count;
                        }
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Codec-config buffers are left out because MediaMuxer gets that data from the
                    // output format.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer buffer = outputBuffers[outIndex];
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        // A new array per frame, since all frames are kept until muxing.
                        byte[] data = new byte[info.size];
                        buffer.get(data);
                        result.frames.add(data);
                        result.timesUs.add(info.presentationTimeUs);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = encoder.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    result.format = encoder.getOutputFormat();
                }
            }
            return result;
        } finally {
            if (encoder != null) {
                try {
                    // stop throws if the encoder never started; this is ignored so that release
                    // still runs.
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                }
                encoder.release();
            }
            for (AndroidAudioDecoder.PcmReader reader : readers) {
                reader.close();
            }
        }
    }

    private static boolean allEnded(List<AndroidAudioDecoder.PcmReader> readers) {
        for (AndroidAudioDecoder.PcmReader reader : readers) {
            if (!reader.isEnded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 16 位小端，超出范围的混音结果截到最大值
     */
    private static void putSample(byte[] out, int off, int value) {
        // Clipping keeps loud mixes in range, e.g. 20000 + 20000 = 40000 is written as 32767.
        if (value > Short.MAX_VALUE) {
            value = Short.MAX_VALUE;
        } else if (value < Short.MIN_VALUE) {
            value = Short.MIN_VALUE;
        }
        // Little-endian: the low byte first, then the high byte.
        out[off] = (byte) value;
        out[off + 1] = (byte) (value >> 8);
    }
}
