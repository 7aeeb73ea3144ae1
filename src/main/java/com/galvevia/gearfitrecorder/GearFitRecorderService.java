/*
 * Records microphone audio into time-named ".mp3" files in a folder on external storage, lists
 * those files with their metadata, and plays them one at a time. Clients bind and reach the
 * service through MyBinder.getService(). onCreate sets up the Scup SDK and stops the service if
 * that fails; otherwise it registers an observer that reports music-volume changes and a receiver
 * that turns ACTION_UPDATE broadcasts into list-update callbacks. Playback needs listAllFiles()
 * and setCurrentSong() before next() or previous(), and prepareSong() before play(). onDestroy
 * unregisters both listeners and releases the player, recorder and retriever.
 */
package com.galvevia.gearfitrecorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cup.Scup;
import com.galvevia.gearfitrecorder.model.SongInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class GearFitRecorderService extends Service {

	/**
	 * Watches every system settings change but reports only a change in the music stream volume,
	 * by comparing against the last volume it saw. For example, if previousVolume is 5 and the
	 * volume becomes 7, delta is -2, the listener gets 7 and the baseline becomes 7. An unrelated
	 * setting change gives a delta of 0 and reports nothing.
	 */
	public class SettingsContentObserver extends ContentObserver {
		Context context;
		int previousVolume;

		public SettingsContentObserver(Context c, Handler handler) {
			super(handler);
			context = c;
			AudioManager audio = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// The baseline is read at construction, so the first change is measured against the
			// volume at registration.
			previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			AudioManager audio = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			int currentVolume = audio
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			int delta = previousVolume - currentVolume;

			if (delta != 0) {
				Log.d(TAG, "MEDIA Volume changed.");
				if (mOnPlayCompletionListener != null) {
					mOnPlayCompletionListener.onVolumeChange(currentVolume);
				}
				previousVolume = currentVolume;
			}
		}
	}

	public class MyBinder extends Binder {
		public GearFitRecorderService getService() {
			return GearFitRecorderService.this;
		}
	}

	private final MyBinder mBinder = new MyBinder();
	public static final String FOLER_NAME = "GearFitRecorder";

	private final String TAG = GearFitRecorderService.class.getSimpleName();
	private MediaRecorder mRecorder;
	private MediaPlayer mMediaPlayer;
	private SettingsContentObserver mSettingsContentObserver;
	private AudioManager mAudioManager;
	/**
	 * The list is static, so every instance shares it and it outlives the service. It stays null
	 * until listAllFiles first reads the folder, so getSongList() can return null.
	 */
	private static ArrayList<SongInfo> MUSIC_LIST = null;
	private MediaMetadataRetriever mRetriever = null;
	/**
	 * This is the resume point in milliseconds. pause() saves it and play() seeks to it;
	 * prepareSong() and finishPlay() set it back to 0.
	 */
	private int mCurrentPosition;
	private SongInfo mCurrentSong;
	public static final String ACTION_UPDATE = "com.galvevia.action.NEED_UPDATE";
	private boolean mReceiverRegistered = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Receive : " + intent.getAction());
			if (mOnUpdateListener != null) {
				mOnUpdateListener.onUpdate();
			}
		}
	};
	private RecorderDialog mRecorderDialog;

	@Override
	public void onCreate() {
		Log.d(TAG, "Service onCreate()");

		Scup scup = new Scup();
		try {
			scup.initialize(this);
		} catch (SsdkUnsupportedException e) {
			if (e.getType() == 0) {
				Toast.makeText(this, "Your device is not Samsung device.",
						Toast.LENGTH_LONG).show();
			} else if (e.getType() == 2) {
				Toast.makeText(this,
						"You should install Gear Fit Manager application first.",
						Toast.LENGTH_LONG).show();
			} else if (e.getType() == 3) {
				Toast.makeText(this,
						"Gear Fit Manager need to be updated.",
						Toast.LENGTH_LONG).show();

			}
			// Every unsupported-SDK case stops the service and skips the rest of setup, including
			// types with no toast. The observer and receiver are then never registered, and
			// mReceiverRegistered stays false for onDestroy.
			stopSelf();
			return;
		}
		if (mRecorderDialog != null && mRecorderDialog.getId() > 0) {
			mRecorderDialog.finish();
			mRecorderDialog = null;
		}
		mRecorderDialog = new RecorderDialog(getApplicationContext(), this);

		mAudioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);

		if (mRetriever == null) {
			mRetriever = new MediaMetadataRetriever();
		}

		mSettingsContentObserver = new SettingsContentObserver(getApplicationContext(),
				new Handler());
		// With notifyForDescendants set to true, a change to any system setting calls onChange,
		// which then filters for volume.
		getApplicationContext()
				.getContentResolver()
				.registerContentObserver(
						Settings.System.CONTENT_URI, true,
						mSettingsContentObserver);

		registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_UPDATE));
		mReceiverRegistered = true;
		super.onCreate();
	}

	/**
	 * Rebuilds the shared list in place, so callers holding the list from getSongList() see the
	 * new contents. Only names ending in ".mp3" are read. If the folder can't be listed, the old
	 * list is kept unchanged.
	 */
	public void listAllFiles() {
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/" + FOLER_NAME;
		File root = new File(path);
		File[] list = root.listFiles();
		if (list != null) {
			if(MUSIC_LIST != null) {
				MUSIC_LIST.clear();
			} else {
				MUSIC_LIST = new ArrayList<SongInfo>();
			}
			// Sorted by name, that is by the recording time in it, so the reverse below puts the
			// newest first; listFiles gives no order of its own.
			Arrays.sort(list);
			for (File file : list) {
				if (file.getName().endsWith(".mp3")) {
					try {
						mRetriever.setDataSource(file.getAbsolutePath());
						SongInfo music = new SongInfo();

						// An absent artist tag is concatenated as the text "null".
						music.setArtist("" + mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
						music.setData(file.getAbsolutePath()); // 경로
						music.setTitle(cutExtension(file.getName()));
						// A missing duration makes Long.valueOf throw NumberFormatException, which
						// the RuntimeException catch below handles.
						music.setDuration(Long.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
						MUSIC_LIST.add(music);
					} catch (RuntimeException e) {
						// A file that can't be read or has no duration yet, such as a recording still
						// being written, is left out of the list.
						Log.d(TAG, "Can't read " + file.getName());
					}
				}
			}
			if (MUSIC_LIST != null && MUSIC_LIST.size() > 0) {
				Collections.reverse(MUSIC_LIST);
			}
			// Numbered after the reverse: next() and previous() use the position as the list index.
			for (int i = 0; i < MUSIC_LIST.size(); i++) {
				MUSIC_LIST.get(i).setPosition(i);
			}
		} else {
			Log.d(TAG, "Can't list files in " + path);
		}
	}

	/** Returns whether the recording started. */
	public boolean startRecord() {
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File dir = new File(sdPath, FOLER_NAME);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String fileName = makeFileNameByTime("voice_", "mp3");
		String outputFilePath = sdPath + "/" + FOLER_NAME + "/" + fileName;

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		// reset() lets a reused recorder be configured again. The source, format, encoder and
		// output file must be set in this order before prepare().
		mRecorder.reset();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mRecorder.setOutputFile(outputFilePath);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// The microphone is busy or the file can't be written: nothing is recorded.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * stop() throws if nothing was captured, but release still runs. The recorder is nulled so the
	 * next startRecord() builds a fresh one.
	 */
	public void stopRecord() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Builds the name as prefix, date, "_", time and extension, padding month, day, hour, minute
	 * and second to two digits. For example, 9 h 5 min 30 s gives "090530". The year is year % 100
	 * with no padding, so it has one digit when that value is below 10.
	 */
	private String makeFileNameByTime(String prefix, String extension) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR) % 100;
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		String output = prefix + year + (month < 10 ? "0" + month : month)
				+ (day < 10 ? "0" + day : day) + "_" // date
				+ (hour < 10 ? "0" + hour : hour)
				+ (min < 10 ? "0" + min : min) + (sec < 10 ? "0" + sec : sec)
				+ "." + extension;

		return output;
	}

	public int getCurrentVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public int getVolumeMax() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void setVolume(int volume) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_PLAY_SOUND);
	}

	public ArrayList<SongInfo> getSongList() {
		return MUSIC_LIST;
	}

	/**
	 * Throws if the name has no dot, because lastIndexOf returns -1. The only caller passes names
	 * ending in ".mp3".
	 */
	private String cutExtension(String str) {
		String filename;
		int lastIndex = str.lastIndexOf(".");
		filename = str.substring(0, lastIndex);
		return filename;
	}
	
	/**
	 * Resumes from the saved position by seeking and starting. This does nothing until
	 * prepareSong() has created a player.
	 */
	public void play() {
		if(mMediaPlayer != null) {
			seekTo(mCurrentPosition);
		}
	}
	
	/**
	 * Moves to the list entry at position + 1 and returns false at the end of the list. For
	 * example, with positions 0 to 2 and the current song at 2, nothing changes. This needs
	 * mCurrentSong and MUSIC_LIST to be set. Playback restarts from 0 only if the old song was
	 * playing.
	 */
	public boolean next() {
		boolean result = false;
		int position = mCurrentSong.getPosition();
		if(position < MUSIC_LIST.size() - 1) {
			boolean isPlay = false;
			if(isPlaying()) {
				stop();
				isPlay=true;
			}
			mCurrentSong = MUSIC_LIST.get(position + 1);
			prepareSong(mCurrentSong.getData());
			if(isPlay) {
				play();
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Mirrors next(), moving to position - 1 and returning false at position 0.
	 */
	public boolean previous() {
		boolean result = false;
		int position = mCurrentSong.getPosition();
		if(position > 0) {
			boolean isPlay = false;
			if(isPlaying()) {
				stop();
				isPlay=true;
			}
			mCurrentSong = MUSIC_LIST.get(position - 1);
			prepareSong(mCurrentSong.getData());
			if(isPlay) {
				play();
			}
			result = true;
		}
		return result;
	}
	
	public SongInfo getCurrentSong() {
		return mCurrentSong;
	}
	
	public void setCurrentSong(SongInfo song) {
		mCurrentSong = song;
	}
	
	public void prepareSong(String path) {
		// Resets the resume point, so play() starts the new song from the beginning. The old
		// player is released whether it plays, is paused or is only prepared.
		mCurrentPosition = 0;
		stop();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// When a song ends, it is rewound and paused before the listener hears of it.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				finishPlay();
				if(mOnPlayCompletionListener != null) {
					mOnPlayCompletionListener.onCompletion();
				}
			}
		});
	}

	private MediaControllerDialog.OnPlayCompletionListener mOnPlayCompletionListener;

	public void setOnPlayCompletionListener(MediaControllerDialog.OnPlayCompletionListener l) {
		mOnPlayCompletionListener = l;
	}
	
	/**
	 * Releases the player entirely, so play(), seekTo() and pause() do nothing until prepareSong()
	 * runs again.
	 */
	public void stop() {
		if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
		}
	}

	/**
	 * Saves the position only while playing, so play() continues from where playback paused.
	 */
	public void pause() {
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mCurrentPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}

	/**
	 * Seeks and then starts playback, so this call always plays as well.
	 */
	public void seekTo(int position) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(position);
			mMediaPlayer.start();
		}
	}
	
	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	/**
	 * Returns milliseconds into the current song, or 0 when there is no player.
	 */
	public int getCurrentPosistion() {
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * This needs a player and is reached from its completion callback. The player has already
	 * stopped there, so pause() changes nothing and the position stays 0.
	 */
	public void finishPlay() {
		mCurrentPosition = 0;
		mMediaPlayer.seekTo(0);
		pause();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Service onDestroy");
		if (mSettingsContentObserver != null) {
			getApplicationContext().getContentResolver()
					.unregisterContentObserver(mSettingsContentObserver);
		}
		// The flag matters because the receiver is never registered when SDK setup fails in
		// onCreate.
		if(mBroadcastReceiver != null && mReceiverRegistered) {
			unregisterReceiver(mBroadcastReceiver);
			mReceiverRegistered = false;
		}
		// Whatever is still loaded or recording is released with the service.
		stop();
		stopRecord();
		if (mRetriever != null) {
			try {
				mRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Called from the ACTION_UPDATE receiver. It is null until a client sets it, and each set
	 * replaces the previous listener.
	 */
	private ListSongDialog.OnUpdateListener mOnUpdateListener;
	
	public void setOnUpdateListener(ListSongDialog.OnUpdateListener l) {
		mOnUpdateListener = l;
	}
}
