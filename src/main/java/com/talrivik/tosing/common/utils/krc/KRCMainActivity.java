/*
 * Plays a song's audio from a path passed in the launching intent and keeps its parsed KRC lyrics
 * in step with playback. onCreate loads the lyric lines into both lyric views and starts preparing
 * the player in the background. When preparation finishes, PreparedListener records the duration,
 * sets the seek bar range, starts playback and starts a 100 ms polling loop. The loop sends the
 * playback position to the seek bar and both lyric views. The play button pauses or resumes
 * playback and stops or restarts the loop, and dragging the seek bar moves the player.
 */
package com.talrivik.tosing.common.utils.krc;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.view.LinearGradientTextView;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.List;

public class KRCMainActivity extends BaseActivity implements View.OnClickListener {
	private TextView mp3Current, mp3Total;
	private SeekBar mp3Seekbar;
	private LinearGradientTextView strokeTextView;
	private ImageView mp3Last, mp3Play, mp3Next, mp3Mode;
	private SKrcView mKrc;

	private MediaPlayer mPlayer;
	private String mDir = Environment.getExternalStorageDirectory()
			+ File.separator + "openkrc" + File.separator;
	private String krcDir = MyFileUtil.DIR_KRC + File.separator;

	/**
	 * Position in milliseconds, as returned by getCurrentPosition.
	 */
	private int current;// 当前播放位置
	/**
	 * Duration in milliseconds; it stays 0 until preparation finishes, and mRunnable does nothing
	 * while it is 0.
	 */
	private int total;// 总时间

	@Override
	public void handMsg(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_krc);

		mp3Current = (TextView) findViewById(R.id.mp3_current);
		mp3Total = (TextView) findViewById(R.id.mp3_tvTotal);
		mp3Seekbar = (SeekBar) findViewById(R.id.mp3_sb);

		mp3Last = (ImageView) findViewById(R.id.mp3_ivLast);
		mp3Play = (ImageView) findViewById(R.id.mp3_ivPlay);
		mp3Next = (ImageView) findViewById(R.id.mp3_ivNext);
		mp3Mode = (ImageView) findViewById(R.id.mp3_ivMode);
		mKrc = (SKrcView) findViewById(R.id.krc);
		strokeTextView = (LinearGradientTextView) findViewById(R.id.lrc_line);

		// The intent must carry a "songDetail" extra; without it song is null and the next line
		// throws.
		SongDetail song =  (SongDetail) getIntent().getSerializableExtra("songDetail");

		String singer = song.getSingerName();
		String songName = song.getSongName();
		String oriPath = song.getOriPath();
		String krcPath = song.getKrcPath();

		String imagePath = mDir + "一克拉的眼泪.jpg";

		// A parse failure is only logged, so playback still starts without lyrics.
		try {
			List<KrcLine> list = KrcParse.setKrcPath(krcPath, false);
			mKrc.setLrcLists(list);
			// Lyric state is 0 when no lines were parsed, otherwise 1.
			mKrc.setLrcState(list.size() == 0 ? 0 : 1);

			strokeTextView.setLrcLists(list);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(oriPath);
			mPlayer.setOnPreparedListener(new PreparedListener());
			// Returns at once; playback starts later in PreparedListener.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mp3Play.setOnClickListener(this);

		mp3Seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						// Only user drags seek, so the seek bar updates made by mRunnable do not
						// seek the player back into itself; progress is in milliseconds because
						// the maximum is the duration.
						if (fromUser == true) {
							mPlayer.seekTo(progress);
						}
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paused, not stopped, so the play button can start it again on return.
		if (mPlayer.isPlaying()) mPlayer.pause();
	}

	@Override
	public void onDestroy() {
		// Pending callbacks are removed first so mRunnable cannot call the player after it is
		// released.
		handler.removeCallbacks(mRunnable);
		mPlayer.release();
		super.onDestroy();
	}

	/**
	 * Reposts itself only while playing, so the loop ends by itself at pause or end of track; e.g.
	 * a position of 12340 ms sets the seek bar to 12340.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {
			if (total == 0) {
			} else if (mPlayer.isPlaying()) {
				current = mPlayer.getCurrentPosition();
				mp3Seekbar.setProgress(current);
				mKrc.changeCurrent(current);
				handler.postDelayed(mRunnable, 100);
				strokeTextView.updateLrc(current);
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mp3_ivPlay:

			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				handler.removeCallbacks(mRunnable);
			} else {
				mPlayer.start();
				handler.postDelayed(mRunnable, 100);
			}
			break;

		default:
			break;
		}

	}


	private class PreparedListener implements MediaPlayer.OnPreparedListener {
		public void onPrepared(MediaPlayer mp) {

			total = mp.getDuration();
			mp3Seekbar.setMax(total);
			// The field is used here; it is the same player passed in as mp.
			mPlayer.start();
			handler.postDelayed(mRunnable, 100);

		}
	}

}
