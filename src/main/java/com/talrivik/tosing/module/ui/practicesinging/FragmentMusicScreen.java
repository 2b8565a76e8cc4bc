/*
 * Scores a take line by line while a song plays and shows the current lyric line, the last line
 * score and the running total. The host drives it in order: setKrcfile loads the lines,
 * setExtAudioRecorder starts a take, setKrcProgress feeds playback positions, stopRecorder and
 * restartRecorder bracket each pause, and stopExtAudioRecorder scores the remainder and returns
 * the total. Song time is mapped to file time through startPos and the stored pauses.
 */
package com.talrivik.tosing.module.ui.practicesinging;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.ui.ExtAudioRecorder;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐屏：录歌时实时打分。显示当前这句歌词、上一句的得分和总分，唱得好的句子放烟花。
 * <p>
 * 打分：KRC 里每一句唱完（播放进度过了这句的结束时间）就给这句打分，分数是这句里有人声的字所占
 * 的百分比（0–100），总分是各句得分之和。人声从录音里读：录音机把麦克风写成 16 位 PCM 的 WAV，
 * 每次录歌都写到 MyFileUtil.DIR_RECORDER/source.wav（调用方都用这个文件），这里按字的时间找到
 * 录音里对应的一段，有一帧（20 毫秒）的音量超过阈值就算唱了这个字。
 * 录音从歌曲的 startPos 处开始（setExtAudioRecorder）；暂停期间录音机还在写，暂停了多久就把
 * 之后的位置往后挪多久。
 */
public class FragmentMusicScreen extends BaseFragment {

    private static final String TAG = "FragmentMusicScreen";
    /**
     * PCM data is read as if it starts right after a 44-byte canonical header; no chunk scanning
     * is done.
     */
    private static final int WAV_HEADER_SIZE = 44;
    private static final int FRAME_MS = 20;
    /** 一帧的均方根音量超过它算有人声（16 位满幅 32767） */
    private static final int VOICE_RMS = 1000;
    /** 一句得分不低于它时放烟花 */
    private static final int FIREWORKS_SCORE = 80;
    private static final long FIREWORKS_MS = 1500;
    private static final int MSG_HIDE_FIREWORKS = 1;

    private TextView tvLine, tvLineScore, tvTotalScore;
    private ImageView ivFireworks;

    private String krcPath;
    private List<KrcLine> krcLines = new ArrayList<>();
    /** 每句是否已经打过分 */
    private boolean[] scored = new boolean[0];
    /**
     * Sum of line scores, so it is not capped at 100; a 10-line song can reach 1000.
     */
    private int all_score;
    /** 最近打分的那一句的分数，-1 表示还没有 */
    private int lastLineScore = -1;
    private int currentLine;
    private boolean fireWorksShow;

    /**
     * True between setExtAudioRecorder and the stop or reset calls; setKrcProgress and
     * stopRecorder do no scoring work while it is false.
     */
    private boolean scoring;
    private int startPos;
    private int progress;
    /** 暂停开始的时刻（elapsedRealtime），-1 表示没在暂停 */
    private long pausedAt = -1;
    /** 每次暂停：{暂停时的歌曲位置, 暂停时长}，都是毫秒 */
    private final List<int[]> pauses = new ArrayList<>();

    public FragmentMusicScreen() {
    }

    /**
     * 宿主把自己传进来；界面在加到宿主之后才用得到。
     */
    public FragmentMusicScreen(Context context) {
        this();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_score_screen;
    }

    @Override
    protected void initViews() {
        tvLine = root.findViewById(R.id.music_screen_line);
        tvLineScore = root.findViewById(R.id.music_screen_line_score);
        tvTotalScore = root.findViewById(R.id.music_screen_total_score);
        ivFireworks = root.findViewById(R.id.music_screen_fireworks);
        showScreen();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void handMsg(Message msg) {
        if (msg.what == MSG_HIDE_FIREWORKS && ivFireworks != null) {
            ivFireworks.setVisibility(View.GONE);
        }
    }

    /**
     * 要打分的歌的 KRC 歌词文件。同一个文件再设一次不会清掉已打的分。
     */
    public void setKrcfile(String path) {
        if (path == null || path.equals(krcPath)) {
            return;
        }
        krcPath = path;
        try {
            krcLines = KrcParse.setKrcPath(path, false);
        } catch (IOException e) {
            LogUtils.w(TAG, "读取歌词失败：" + e);
            krcLines = new ArrayList<>();
        }
        scored = new boolean[krcLines.size()];
        currentLine = 0;
        showScreen();
    }

    /**
     * 开始一次录歌的打分：录音机刚开始录，歌曲正放到 startPos 毫秒。分数从 0 算起。
     */
    public void setExtAudioRecorder(ExtAudioRecorder extAudioRecorder, int startPos) {
        this.startPos = startPos;
        progress = startPos;
        // Old pauses must go, because fileMs adds every stored pause and would shift the new take.
        pauses.clear();
        pausedAt = -1;
        clearScore();
        scoring = true;
        showScreen();
    }

    /**
     * 播放进度（毫秒）：更新当前歌词，给已经唱完的句子打分。
     */
    public void setKrcProgress(int ms) {
        progress = ms;
        currentLine = lineAt(ms);
        // Lines are not scored during a pause; any line passed then is scored by the first
        // progress call after restartRecorder.
        if (scoring && pausedAt < 0) {
            scoreUpTo(ms);
        }
        showScreen();
    }

    /**
     * 录歌结束，返回总分。pos 是结束时的播放位置；0 表示按录到的长度结束（歌放完了）。
     * 已经结束时只返回总分。
     */
    public int stopExtAudioRecorder(int pos) {
        if (scoring) {
            // Closes an open pause first, so its length is counted both in mapping and when
            // recordedEnd subtracts pauses.
            restartRecorder();
            scoreUpTo(pos > 0 ? pos : recordedEnd());
            scoring = false;
            showScreen();
        }
        return all_score;
    }

    public int getAll_score() {
        return all_score;
    }

    /**
     * 播放暂停：暂停期间录到的不算。
     */
    public void stopRecorder() {
        if (scoring && pausedAt < 0) {
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 暂停后继续播放。
     */
    public void restartRecorder() {
        if (pausedAt >= 0) {
            // Uses progress as the pause position with the wall-clock pause length; a 4 s pause at
            // 30 s stores {30000, 4000}.
            pauses.add(new int[]{progress, (int) (SystemClock.elapsedRealtime() - pausedAt)});
            pausedAt = -1;
        }
    }

    /**
     * 显示或隐藏音乐屏；隐藏时不放烟花。
     */
    public void setFireWorksShow(boolean show) {
        fireWorksShow = show;
        if (!show) {
            handler.removeMessages(MSG_HIDE_FIREWORKS);
            if (ivFireworks != null) {
                ivFireworks.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 重新开始同一首歌：分数清零，回到第一句。
     */
    public void setinitMusicScreen() {
        // Unlike setResetMusicScreen it keeps krcPath and the lines, so the same song can be
        // scored again after a new setExtAudioRecorder.
        scoring = false;
        clearScore();
        currentLine = 0;
        showScreen();
    }

    /**
     * 清空：不再打分，分数和歌词都清掉。
     */
    public void setResetMusicScreen() {
        scoring = false;
        clearScore();
        krcPath = null;
        krcLines = new ArrayList<>();
        scored = new boolean[0];
        currentLine = 0;
        showScreen();
    }

    private void clearScore() {
        all_score = 0;
        lastLineScore = -1;
        // A fresh array lets every line be scored again in the next take.
        scored = new boolean[krcLines.size()];
    }

    /**
     * 正在唱或下一句要唱的那一句
     */
    private int lineAt(int ms) {
        for (int i = 0; i < krcLines.size(); i++) {
            KrcLine.LineTime time = krcLines.get(i).getLineTime();
            // Returns the first line not yet over at ms, so a gap between lines shows the next
            // one; after the last line ends, the last one stays.
            if (ms < time.getStartTime() + time.getSpanTime()) {
                return i;
            }
        }
        return Math.max(0, krcLines.size() - 1);
    }

    /**
     * 给结束时间不晚于 ms 的句子打分（每句只打一次）
     */
    private void scoreUpTo(int ms) {
        for (int i = 0; i < krcLines.size(); i++) {
            KrcLine.LineTime time = krcLines.get(i).getLineTime();
            // A line ending at 12000 is scored by the first call with ms of 12000 or more.
            if (scored[i] || time.getStartTime() + time.getSpanTime() > ms) {
                continue;
            }
            // Marked before scoring, so a line with no counted words (-1) is never retried and
            // adds nothing.
            scored[i] = true;
            int score = lineScore(krcLines.get(i));
            if (score < 0) {
                continue;
            }
            lastLineScore = score;
            all_score += score;
            // Fireworks need a score of 80 or more, the screen shown, and the view already
            // created.
            if (score >= FIREWORKS_SCORE && fireWorksShow && ivFireworks != null) {
                ivFireworks.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_HIDE_FIREWORKS);
                handler.sendEmptyMessageDelayed(MSG_HIDE_FIREWORKS, FIREWORKS_MS);
            }
        }
    }

    /**
     * 一句的得分：录歌开始之后的字里，有人声的字占的百分比；这句没有录到的字时返回 -1。
     */
    private int lineScore(KrcLine line) {
        int lineStart = line.getLineTime().getStartTime();
        List<int[]> words = new ArrayList<>();
        if (line.getWords() == null || line.getWords().isEmpty()) {
            // Without word timings the whole line is one word, so it scores either 0 or 100.
            words.add(new int[]{lineStart, lineStart + line.getLineTime().getSpanTime()});
        } else {
            for (KrcLine.Word word : line.getWords()) {
                // Word start times are added to the line start, so they are offsets within the
                // line.
                int wordStart = lineStart + word.getStartTime();
                words.add(new int[]{wordStart, wordStart + word.getSpanTime()});
            }
        }
        int counted = 0;
        for (int[] word : words) {
            // Words that start before startPos fall before the recording, so they count in neither
            // part of the percentage.
            if (word[0] >= startPos) {
                counted++;
            }
        }
        if (counted == 0) {
            return -1;
        }
        File file = new File(MyFileUtil.DIR_RECORDER, "source.wav");
        int voiced = 0;
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            long byteRate = bytesPerSecond(wav);
            for (int[] word : words) {
                // A header that is not 16-bit PCM makes byteRate 0, so every counted word is
                // silent and the line scores 0.
                if (word[0] >= startPos && byteRate > 0 && hasVoice(wav, byteRate, word[0], word[1])) {
                    voiced++;
                }
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "读取录音失败：" + e);
        }
        // 5 counted words with 4 voiced give 4 * 100 / 5 = 80; a file that can't be opened gives
        // 0.
        return voiced * 100 / counted;
    }

    /**
     * WAV 头里的采样率和声道数算出每秒的字节数；不是 16 位 PCM 时返回 0
     */
    private static long bytesPerSecond(RandomAccessFile wav) throws IOException {
        if (wav.length() < WAV_HEADER_SIZE) {
            return 0;
        }
        // Offsets 22, 24 and 34 are the channel count, sample rate and bits-per-sample fields of
        // the canonical header, stored little-endian, hence reverseBytes.
        wav.seek(22);
        int channels = Short.reverseBytes(wav.readShort());
        int sampleRate = Integer.reverseBytes(wav.readInt());
        wav.seek(34);
        int bits = Short.reverseBytes(wav.readShort());
        if (bits != 16 || channels < 1) {
            return 0;
        }
        // Two bytes per 16-bit sample per channel: 44100 Hz mono gives 88200 bytes a second.
        return (long) sampleRate * channels * 2;
    }

    /**
     * 歌曲位置 from..to 毫秒录到的声音里有没有一帧音量超过阈值
     */
    private boolean hasVoice(RandomAccessFile wav, long byteRate, int from, int to) throws IOException {
        // 88200 bytes a second gives 88 per millisecond and a 1760-byte frame; the division
        // truncates.
        int frameBytes = FRAME_MS * (int) (byteRate / 1000);
        byte[] frame = new byte[frameBytes];
        for (int ms = from; ms < to; ms += FRAME_MS) {
            long offset = WAV_HEADER_SIZE + (long) fileMs(ms) * byteRate / 1000;
            offset -= offset % 2;
            // A frame past the end of the file means recording stopped before this point, so the
            // word counts as silent.
            if (offset + frameBytes > wav.length()) {
                return false;
            }
            wav.seek(offset);
            wav.readFully(frame);
            long sum = 0;
            for (int i = 0; i + 1 < frameBytes; i += 2) {
                int sample = (short) ((frame[i] & 0xFF) | (frame[i + 1] << 8));
                sum += (long) sample * sample;
            }
            // RMS over every sample in the frame, channels mixed: a sum of 1.1e9 over 880 samples
            // gives about 1118, above 1000.
            if (Math.sqrt(sum / (frameBytes / 2.0)) > VOICE_RMS) {
                return true;
            }
        }
        return false;
    }

    /**
     * 歌曲位置 ms 对应录音里的毫秒数：从 startPos 算起，加上在它之前的暂停时长
     */
    private int fileMs(int ms) {
        // With startPos 10000 and one 3000 ms pause at song position 20000, song 25000 maps to
        // 15000 + 3000 = 18000 ms into the file, and song 15000 maps to 5000.
        int at = ms - startPos;
        for (int[] pause : pauses) {
            if (pause[0] <= ms) {
                at += pause[1];
            }
        }
        return at;
    }

    /**
     * 录到的声音结束在歌曲的哪个位置
     */
    private int recordedEnd() {
        File file = new File(MyFileUtil.DIR_RECORDER, "source.wav");
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            long byteRate = bytesPerSecond(wav);
            if (byteRate == 0) {
                return progress;
            }
            // The recorder keeps writing while paused, so pause time is subtracted: 60 s of audio
            // from startPos 10000 with one 3000 ms pause ends at song position 67000, but never
            // before progress.
            int end = startPos + (int) ((wav.length() - WAV_HEADER_SIZE) * 1000 / byteRate);
            for (int[] pause : pauses) {
                end -= pause[1];
            }
            return Math.max(end, progress);
        } catch (IOException e) {
            return progress;
        }
    }

    private void showScreen() {
        // The setters may run before initViews or after the fragment leaves its host; then only
        // the fields change.
        if (tvLine == null || !isAdded()) {
            return;
        }
        tvLine.setText(krcLines.isEmpty() ? "" : krcLines.get(currentLine).getLineStr());
        tvLineScore.setText(lastLineScore < 0 ? "" : getString(R.string.music_screen_line_score, lastLineScore));
        tvTotalScore.setText(getString(R.string.music_screen_total_score, all_score));
    }
}
