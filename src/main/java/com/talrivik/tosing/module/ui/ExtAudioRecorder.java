/*
 * Records microphone audio through one of two back ends chosen at construction. The state field
 * gates every public call, so each call acts only in the state its predecessor leaves:
 * INITIALIZING, READY, RECORDING, STOPPED. Once ERROR is reached, only release does anything. For
 * WAV, prepare writes a header with a zero length, and a background thread appends PCM after it,
 * counting bytes in payloadSize. stop joins that thread before rewriting the header with the real
 * length.
 */
package com.talrivik.tosing.module.ui;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.talrivik.tosing.common.utils.LogUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 麦克风录音。getInstanse(false) 用 AudioRecord 录 16 位单声道 PCM，写成 WAV 文件；
 * getInstanse(true) 用 MediaRecorder 录 AMR 压缩音频。
 * 用法：setOutputFile → prepare → start → stop → release。出错时不抛异常，只是不再录音。
 */
public class ExtAudioRecorder {

    private static final String TAG = "ExtAudioRecorder";
    /**
     * getInstanse tries these in order, so the highest rate the device accepts wins.
     */
    private static final int[] SAMPLE_RATES = {44100, 22050, 11025, 8000};
    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;
    /**
     * The PCM WAV header is 12 bytes of RIFF/WAVE, a 24-byte fmt chunk and an 8-byte data chunk
     * header.
     */
    private static final int WAV_HEADER_SIZE = 44;

    private enum State {INITIALIZING, READY, RECORDING, ERROR, STOPPED}

    private final boolean compressed;
    private State state;
    private String filePath;

    // 不压缩：AudioRecord 写 WAV
    private AudioRecord audioRecord;
    private int sampleRate;
    private int bufferSize;
    private RandomAccessFile randomAccessWriter;
    private Thread recordThread;
    /**
     * Volatile because stop clears it on the caller's thread while writePcm polls it on the record
     * thread.
     */
    private volatile boolean recording;
    /**
     * Counts PCM bytes written after the header. Only the record thread writes it, and stop reads
     * it after join, which makes the final count visible.
     */
    private int payloadSize;

    // 压缩：MediaRecorder
    private MediaRecorder mediaRecorder;

    /**
     * @param compressed true 录 AMR，false 录 WAV
     */
    public static ExtAudioRecorder getInstanse(boolean compressed) {
        if (compressed) {
            return new ExtAudioRecorder(true, 0);
        }
        ExtAudioRecorder recorder = null;
        // 从高到低找一个设备支持的采样率
        for (int rate : SAMPLE_RATES) {
            recorder = new ExtAudioRecorder(false, rate);
            // The constructor leaves the state at INITIALIZING only when this rate was accepted.
            // Otherwise the failed instance is released before the next lower rate is tried.
            if (recorder.state == State.INITIALIZING) {
                break;
            }
            recorder.release();
        }
        return recorder;
    }

    private ExtAudioRecorder(boolean compressed, int sampleRate) {
        this.compressed = compressed;
        try {
            if (compressed) {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                this.sampleRate = sampleRate;
                int minSize = AudioRecord.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (minSize <= 0) {
                    state = State.ERROR;
                    return;
                }
                // 至少 0.1 秒的缓冲
                bufferSize = Math.max(minSize, sampleRate * CHANNELS * BITS_PER_SAMPLE / 8 / 10);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // A rate counts as usable only if the record reached STATE_INITIALIZED.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    state = State.ERROR;
                    return;
                }
            }
            state = State.INITIALIZING;
        } catch (Exception e) {
            LogUtils.w(TAG, "录音初始化失败：" + e);
            state = State.ERROR;
        }
    }

    /**
     * 录音文件路径，只能在 prepare 之前设置
     */
    public void setOutputFile(String path) {
        // Ignored outside INITIALIZING. For WAV the path is only stored here, and prepare opens it
        // later.
        if (state != State.INITIALIZING) {
            return;
        }
        filePath = path;
        if (compressed) {
            try {
                mediaRecorder.setOutputFile(path);
            } catch (Exception e) {
                LogUtils.w(TAG, "设置录音文件失败：" + e);
                state = State.ERROR;
            }
        }
    }

    public void prepare() {
        // A missing path also moves the recorder to ERROR, after which it cannot be prepared
        // again.
        if (state != State.INITIALIZING || filePath == null) {
            state = State.ERROR;
            return;
        }
        try {
            if (compressed) {
                mediaRecorder.prepare();
            } else {
                randomAccessWriter = new RandomAccessFile(filePath, "rw");
                // Truncates any earlier file at this path, then reserves the 44-byte header with a
                // zero length that stop overwrites.
                randomAccessWriter.setLength(0);
                writeWavHeader(0);
                payloadSize = 0;
            }
            state = State.READY;
        } catch (IOException | RuntimeException e) {
            LogUtils.w(TAG, "录音准备失败：" + e);
            // Closes the file in case it was opened before the failure.
            closeWriter();
            state = State.ERROR;
        }
    }

    public void start() {
        if (state != State.READY) {
            return;
        }
        try {
            if (compressed) {
                mediaRecorder.start();
            } else {
                audioRecord.startRecording();
                // Set before the thread starts so writePcm's loop does not exit at once.
                recording = true;
                recordThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        writePcm();
                    }
                }, TAG);
                recordThread.start();
            }
            state = State.RECORDING;
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "开始录音失败：" + e);
            recording = false;
            state = State.ERROR;
        }
    }

    /**
     * 录音线程：把读到的 PCM 追加到 WAV 数据区
     */
    private void writePcm() {
        byte[] buffer = new byte[bufferSize];
        while (recording) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            // A negative read is an AudioRecord error code. Zero only means no data yet, and the
            // loop polls again.
            if (read < 0) {
                break;
            }
            if (read > 0) {
                try {
                    randomAccessWriter.write(buffer, 0, read);
                    payloadSize += read;
                } catch (IOException e) {
                    LogUtils.w(TAG, "写录音文件失败：" + e);
                    break;
                }
            }
        }
    }

    /**
     * 停止录音并写好 WAV 文件头里的长度
     */
    public void stop() {
        if (state != State.RECORDING) {
            return;
        }
        if (compressed) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                LogUtils.w(TAG, "停止录音失败：" + e);
            }
        } else {
            // Cleared first so the record thread leaves its loop.
            recording = false;
            try {
                audioRecord.stop();
            } catch (RuntimeException e) {
                LogUtils.w(TAG, "停止录音失败：" + e);
            }
            if (recordThread != null) {
                try {
                    // Waits for the last write so payloadSize is final before it goes into the
                    // header.
                    recordThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                recordThread = null;
            }
            try {
                // Example: 5 seconds at 44100 Hz is 441000 bytes, written as data size 441000 and
                // RIFF size 441036.
                writeWavHeader(payloadSize);
            } catch (IOException e) {
                LogUtils.w(TAG, "写录音文件头失败：" + e);
            }
            closeWriter();
        }
        state = State.STOPPED;
    }

    /**
     * 释放录音设备；录音中时先 stop
     */
    public void release() {
        // Stopping first finalizes the WAV header. Otherwise only the file handle needs closing
        // before the devices are freed.
        if (state == State.RECORDING) {
            stop();
        } else {
            closeWriter();
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void writeWavHeader(int dataSize) throws IOException {
        int byteRate = sampleRate * CHANNELS * BITS_PER_SAMPLE / 8;
        randomAccessWriter.seek(0);
        randomAccessWriter.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so each number is byte-reversed into the
        // little-endian order WAV uses. The RIFF size counts everything after its own first 8
        // bytes.
        randomAccessWriter.writeInt(Integer.reverseBytes(36 + dataSize));
        randomAccessWriter.writeBytes("WAVE");
        randomAccessWriter.writeBytes("fmt ");
        randomAccessWriter.writeInt(Integer.reverseBytes(16));
        randomAccessWriter.writeShort(Short.reverseBytes((short) 1));//PCM
        randomAccessWriter.writeShort(Short.reverseBytes(CHANNELS));
        randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate));
        // Bytes per second: mono 16-bit at 44100 Hz gives 88200. The next short is the 2-byte
        // frame size.
        randomAccessWriter.writeInt(Integer.reverseBytes(byteRate));
        randomAccessWriter.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
        randomAccessWriter.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
        randomAccessWriter.writeBytes("data");
        randomAccessWriter.writeInt(Integer.reverseBytes(dataSize));
        // Leaves the file pointer at the end of the data so the record thread's writes append. In
        // prepare, dataSize is 0, so writing starts at byte 44.
        randomAccessWriter.seek(WAV_HEADER_SIZE + dataSize);
    }

    private void closeWriter() {
        if (randomAccessWriter != null) {
            try {
                randomAccessWriter.close();
            } catch (IOException e) {
                LogUtils.w(TAG, "关闭录音文件失败：" + e);
            }
            randomAccessWriter = null;
        }
    }
}
