/*
 * Decodes the first audio track of a media file to 16-bit PCM and saves it as a WAV file, and
 * holds the WAV helpers that the mixing classes in this package share. decodeToFile writes a
 * placeholder header, appends decoder output after it, then rewrites the header with the final
 * size and output format. PcmReader reads such a WAV file, or headerless PCM, back as 44.1 kHz
 * stereo frames: it repeats or skips source frames to change the rate and gives silence once its
 * data ends.
 */
package com.talrivik.tosing.module.musicplus.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 用 MediaExtractor + MediaCodec 把音频文件或视频文件里的第一条音轨解码成 16 位 PCM，
 * 保存为 WAV 文件（44 字节文件头 + PCM 数据，采样率和声道数与音源相同）。
 */
public class AndroidAudioDecoder {

    /**
     * Wait limit in microseconds (10 ms) for a codec buffer; when it runs out the codec returns a
     * negative index and the loop simply tries again.
     */
    private static final long TIMEOUT_US = 10000;

    private final String inputPath;

    public AndroidAudioDecoder(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * 解码到 outPath；输入里没有音轨或不能解码时抛 IOException
     */
    public void decodeToFile(String outPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        RandomAccessFile out = null;
        try {
            extractor.setDataSource(inputPath);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with "audio/" is selected; video and any
            // later audio tracks are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("没有音轨：" + inputPath);
            }
            // These container values are kept only until the decoder reports its real output
            // format further down.
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            out = new RandomAccessFile(outPath, "rw");
            // Truncating drops the bytes of an older, longer file at this path; the header written
            // with size 0 reserves the first 44 bytes and leaves the write position at 44.
            out.setLength(0);
            writeWavHeader(out, sampleRate, channels, 0);
            long dataSize = 0;

            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Grown only when an output buffer is larger than any seen so far, and reused
            // otherwise.
            byte[] chunk = new byte[0];
            boolean inputDone = false;
            // Each pass offers at most one input sample and takes at most one output buffer; the
            // loop ends only when the decoder passes on the end-of-stream flag queued at the end
            // of the input.
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inIndex];
                        buffer.clear();
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means no samples are left; the empty buffer flagged as
                        // end of stream makes the decoder flush what it still holds.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer buffer = outputBuffers[outIndex];
                        // Position and limit select exactly the decoded bytes the codec reported
                        // in info.
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        if (chunk.length < info.size) {
                            chunk = new byte[info.size];
                        }
                        buffer.get(chunk, 0, info.size);
                        out.write(chunk, 0, info.size);
                        dataSize += info.size;
                    }
                    // Each dequeued buffer must be given back, including empty ones, or the
                    // decoder runs out of output buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // 解码器给出的实际输出格式（例如 HE-AAC 的采样率会翻倍）
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
            // The header is rewritten with the real size, e.g. 10 s of 44.1 kHz stereo gives
            // 1,764,000 data bytes and a RIFF size of 1,764,036.
            writeWavHeader(out, sampleRate, channels, dataSize);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("解码失败：" + inputPath, e);
        } finally {
            if (codec != null) {
                try {
                    // stop throws if the codec never started, for example after configure failed;
                    // this is ignored so that release still runs.
                    codec.stop();
                } catch (IllegalStateException ignored) {
                }
                codec.release();
            }
            extractor.release();
            if (out != null) {
                out.close();
            }
        }
    }

    // ---- WAV 文件的写和读（本包的合成类共用） ----

    /**
     * 写 44 字节的 PCM WAV 文件头到文件开头，然后把写位置移到数据末尾
     */
    static void writeWavHeader(RandomAccessFile out, int sampleRate, int channels, long dataSize)
            throws IOException {
        // Bytes per second of 16-bit PCM, e.g. 44100 × 2 channels × 2 bytes = 176,400.
        int byteRate = sampleRate * channels * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        // RandomAccessFile writes numbers big-endian and WAV needs little-endian, so every value
        // is byte-reversed; 36 is the header bytes after this field, not counting the data.
        out.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        // A fmt chunk of 16 bytes, then audio format 1, which is plain PCM.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(byteRate));
        // Block align is the bytes per frame, 4 for stereo.
        out.writeShort(Short.reverseBytes((short) (channels * 2)));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataSize));
        // Moving to the end of the data makes the first call ready for appending and leaves the
        // pointer at the file end after the second.
        out.seek(44 + dataSize);
    }

    /**
     * 按 44.1kHz 立体声逐帧读取 16 位 PCM：WAV 文件按文件头的采样率和声道换算；
     * 没有 WAV 文件头的文件当作 44.1kHz 立体声的裸 PCM。读完后一直给静音。
     */
    static class PcmReader {
        static final int OUT_RATE = 44100;

        private final InputStream in;
        private int rate = OUT_RATE;
        private int channels = 2;
        /**
         * Stays at Long.MAX_VALUE for headerless PCM, so that data is read until end of file.
         */
        private long remaining = Long.MAX_VALUE;//数据区剩余字节
        private boolean ended;
        /**
         * Source frames per output frame, e.g. 22050 Hz gives 0.5 (each source frame is output
         * twice) and 48000 Hz about 1.088 (some frames are dropped).
         */
        private final double step;
        private double srcPos;//下一输出帧对应的源帧位置
        /**
         * Starts at -1 so the first next() reads source frame 0.
         */
        private long srcIndex = -1;//当前已读入的源帧序号
        private short left;
        private short right;
        private byte[] frameBytes;

        PcmReader(File file) throws IOException {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] head = new byte[12];
            // The mark lets a file that is not RIFF/WAVE, or is shorter than 12 bytes, be rewound
            // to byte 0 and read as 44.1 kHz stereo PCM.
            in.mark(12);
            if (readFully(head, 12) && "RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                    && "WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                readChunks();
            } else {
                in.reset();
            }
            // Computed after readChunks, because the fmt chunk can change rate.
            step = (double) rate / OUT_RATE;
        }

        private void readChunks() throws IOException {
            byte[] chunkHead = new byte[8];
            while (readFully(chunkHead, 8)) {
                String id = new String(chunkHead, 0, 4, "US-ASCII");
                // Chunk sizes are unsigned 32-bit little-endian, so they are masked into a long.
                long size = littleInt(chunkHead, 4) & 0xffffffffL;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) size];
                    if (!readFully(fmt, fmt.length)) {
                        break;
                    }
                    // Channel count comes from fmt bytes 2–3 (at least 1) and rate from bytes 4–7;
                    // an odd-sized chunk is followed by one pad byte, which is skipped.
                    channels = Math.max(1, (fmt[2] & 0xff) | ((fmt[3] & 0xff) << 8));
                    rate = littleInt(fmt, 4);
                    skip(size & 1);
                } else if ("data".equals(id)) {
                    // The stream stops at the first sample; remaining limits reading so that
                    // chunks after the data are not played as audio.
                    remaining = size;
                    return;
                } else {
                    skip(size + (size & 1));
                }
            }
            // Without a data chunk the reader is ended from the start and gives only silence.
            ended = true;
        }

        /**
         * 跳过 ms 毫秒（按输出帧计）
         */
        void skipMs(int ms) throws IOException {
            // Counted in output frames, e.g. 1500 ms gives 66,150 calls to next(); it stops early
            // once the data ends.
            long frames = (long) ms * OUT_RATE / 1000;
            short[] frame = new short[2];
            for (long i = 0; i < frames && !ended; i++) {
                next(frame);
            }
        }

        boolean isEnded() {
            return ended;
        }

        /**
         * 下一帧放进 frame[0]（左）frame[1]（右）
         */
        void next(short[] frame) throws IOException {
            // The whole part of srcPos is the source frame for this output frame; reading moves
            // forward until it is reached and keeps the latest values, with no interpolation.
            long want = (long) srcPos;
            while (srcIndex < want && !ended) {
                readSourceFrame();
            }
            srcPos += step;
            if (ended) {
                frame[0] = 0;
                frame[1] = 0;
            } else {
                frame[0] = left;
                frame[1] = right;
            }
        }

        private void readSourceFrame() throws IOException {
            int bytes = channels * 2;
            // A partial frame at the end of the data ends the reader instead of being read.
            if (remaining < bytes) {
                ended = true;
                return;
            }
            if (frameBytes == null) {
                frameBytes = new byte[bytes];
            }
            byte[] b = frameBytes;
            if (!readFully(b, bytes)) {
                ended = true;
                return;
            }
            remaining -= bytes;
            // The low byte is masked and the high byte keeps its sign, giving a signed 16-bit
            // value, e.g. bytes 0x00, 0x80 give -32768.
            left = (short) ((b[0] & 0xff) | (b[1] << 8));
            // Mono is copied to both sides; with more than two channels the whole frame is read
            // but only the first two channels are used.
            right = channels > 1 ? (short) ((b[2] & 0xff) | (b[3] << 8)) : left;
            srcIndex++;
        }

        void close() {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * Returns false if the stream ends before len bytes arrive.
         */
        private boolean readFully(byte[] b, int len) throws IOException {
            int off = 0;
            while (off < len) {
                int n = in.read(b, off, len - off);
                if (n < 0) {
                    return false;
                }
                off += n;
            }
            return true;
        }

        private void skip(long n) throws IOException {
            while (n > 0) {
                long s = in.skip(n);
                // skip may return 0 without being at the end, so a single read() tells end of file
                // from progress.
                if (s <= 0) {
                    if (in.read() < 0) {
                        return;
                    }
                    s = 1;
                }
                n -= s;
            }
        }

        private static int littleInt(byte[] b, int off) {
            return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16)
                    | ((b[off + 3] & 0xff) << 24);
        }
    }
}
