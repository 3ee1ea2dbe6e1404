/*
 * Runs a bound service that owns one MediaPlayer and exposes it through MediaBinder, which clients
 * obtain from onBind. Clients register CMOnMediaChangeListener instances on the binder and get
 * play, pause, stop and completion callbacks as binder methods and player callbacks fire. Song and
 * news playback reset the player, load a URL and prepare it asynchronously, and onPrepared starts
 * it. Song playback also rewrites the last music entry in the shared chat list shown by a
 * CMRobotMainAdapter. Stopping releases and nulls the player, and the load methods rebuild it when
 * needed; incoming or answered calls pause playback, and unbinding clears listeners and stops.
 */
package com.seldania.chat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seldania.chat.CMApplication;
import com.seldania.chat.adapter.CMRobotMainAdapter;
import com.seldania.chat.bean.CMRobotMoreBean;
import com.seldania.chat.bean.CMRobotMusicBean;
import com.telbera.meshequ.util.LogUtil;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;

import java.io.IOException;
import java.util.HashSet;

public class CMMediaService extends Service implements MediaPlayer.OnPreparedListener {

	private static final String TAG = CMMediaService.class.getSimpleName();

	/**
	 * 媒体播放类
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * 媒体Binder,本地服务使用
	 */
	private MediaBinder mBinder;

	/**
	 * 电话管理器
	 */
	private TelephonyManager tManager;

	/**
	 * Registered listeners. Because this is a set, adding the same listener twice keeps one entry.
	 * The set is cleared on unbind.
	 */
	private HashSet<CMOnMediaChangeListener> listeners;

	/**
	 * Each load method installs this after prepareAsync, so the natural end of a track reaches
	 * listeners as onMediaCompletion.
	 */
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			notifyAllCompletion();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate");
		// Listeners and the binder are created before the phone listener is registered, so the
		// call callback finds mBinder set.
		listeners = new HashSet<CMOnMediaChangeListener>();
		this.mBinder = new MediaBinder();
		this.initMediaPlayer();
		this.startTelephoneManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
	}

	/**
	 * Creates a fresh player on the music stream, with this service as its prepared listener. It
	 * runs from onCreate and again from the load methods after stop has nulled the field. Failures
	 * are only printed.
	 */
	private void initMediaPlayer() {
		try {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听来电事件
	 */
	private void startTelephoneManager() {
		// 获取系统服务TELEPHONY_SERVICE，返回一个TelephonyManager对象
		tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener pListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both pause through the binder, so listeners hear
				// onMediaPause. Returning to idle does nothing, so playback is not resumed after
				// the call.
				switch (state) {
					// CALL_STATE_IDLE 无任何状态时
					case TelephonyManager.CALL_STATE_IDLE:
						break;
					// CALL_STATE_OFFHOOK接起电话时
					case TelephonyManager.CALL_STATE_OFFHOOK:
						if (mBinder != null) mBinder.pause();
						break;
					// CALL_STATE_RINGING电话进来时
					case TelephonyManager.CALL_STATE_RINGING:
						if (mBinder != null) mBinder.pause();
						break;
					default:
						break;
				}
				super.onCallStateChanged(state, "");
			}
		};
		// 调用TelephonyManager的listen方法 开始监听指定的PhoneStateListener状态
		tManager.listen(pListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 当MediaPlayer对象调用prepareAsync()的时候,
	 * 如果装载媒体类文件成功后,回调该OnPreparedListener接口的public void onPrepared(MediaPlayer mp)方法
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback begins here rather than in the load methods, because prepareAsync returns
		// before the source is ready.
		mp.start();
		this.notifyAllPlay();
		LogUtil.d(TAG, "onPrepared");
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(TAG, "onBind");
		return this.mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		LogUtil.d(TAG, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.d(TAG, "onUnbind");
		// Listeners are dropped first, so the stop below sends onMediaStop to nobody.
		listeners.clear();
		if (mBinder != null) mBinder.stop();
		return super.onUnbind(intent);
	}

	private void notifyAllPlay() {
		for (CMOnMediaChangeListener listener : listeners) {
			listener.onMediaPlay();
		}
	}

	private void notifyAllPause() {
		for (CMOnMediaChangeListener listener : listeners) {
			listener.onMediaPause();
		}
	}

	private void notifyAllStop() {
		for (CMOnMediaChangeListener listener : listeners) {
			listener.onMediaStop();
		}
	}

	private void notifyAllCompletion() {
		for (CMOnMediaChangeListener listener : listeners) {
			listener.onMediaCompletion();
		}
	}

	public class MediaBinder extends Binder {

		/**
		 * 添加一个OnMediaChangeListener监听接口
		 * 
		 * @param listener
		 */
		public void addOnMediaChangeListener(CMOnMediaChangeListener listener) {
			if (listener != null) listeners.add(listener);
		}

		/**
		 * 删除一个OnMediaChangeListener监听接口
		 * 
		 * @param listener
		 */
		public void removeOnMediaChangeListener(CMOnMediaChangeListener listener) {
			if (listener != null) listeners.remove(listener);
		}

		// 播放
		public void play() {
			if (mediaPlayer != null) {
				// 播放
				mediaPlayer.start();
				notifyAllPlay();
			}
		}

		/**
		 * Starts the currently loaded source and flags the adapter as playing. Without a player
		 * nothing happens, not even a notification.
		 */
		public void playMusic(CMRobotMainAdapter mCMRobotMainAdapter) {
			if (mediaPlayer != null) {
				// 播放
				mediaPlayer.start();
				notifyAllPlay();
				if (null != mCMRobotMainAdapter) {
					mCMRobotMainAdapter.musicPlay = true;
					mCMRobotMainAdapter.notifyDataSetChanged();
				}
			}
		}

		// 播放
		public void playMusicBean(CMRobotMainAdapter mCMRobotMainAdapter, CMRobotMusicBean mCMRobotMusicBean) {
			// stop leaves mediaPlayer null, so a new player is built before reset. Reset is what
			// lets a reused player accept a new data source.
			if (mediaPlayer == null) initMediaPlayer();
			try {
				// 准备开始播放
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mCMRobotMusicBean.getSongUrl());
				// 异步准备,装载媒体文件
				mediaPlayer.prepareAsync();
				CMMediaService.this.mediaPlayer.setOnCompletionListener(mOnCompletionListener);

				if (CMApplication.mRobotChatDatas.size() > 0 && null != mCMRobotMainAdapter) {
					mCMRobotMainAdapter.musicPlay = true;

					// Every entry with a song or artist overwrites lastMusicLocation, so the loop
					// ends on the last such index; with matches at 2 and 5 it holds 5. If nothing
					// matches, the adapter's earlier value stays.
					for (int i = 0; i < CMApplication.mRobotChatDatas.size(); i++) {
						if (!TextUtils.isEmpty(CMApplication.mRobotChatDatas.get(i).getMusicSong()) || !TextUtils.isEmpty(CMApplication.mRobotChatDatas.get(i).getMusicArtist())) {
							mCMRobotMainAdapter.lastMusicLocation = i;
						}
					}

					// The found entry gets the new song and singer. Concatenating with an empty
					// string turns a null value into the text "null".
					if (mCMRobotMainAdapter.lastMusicLocation != -1) {
						CMApplication.mRobotChatDatas.get(mCMRobotMainAdapter.lastMusicLocation).setMusicSong("" + mCMRobotMusicBean.getSong());
						CMApplication.mRobotChatDatas.get(mCMRobotMainAdapter.lastMusicLocation).setMusicArtist("" + mCMRobotMusicBean.getSinger());

						mCMRobotMainAdapter.notifyDataSetChanged();
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This runs even when loading threw, and before preparation finishes. On success,
			// listeners therefore get onMediaPlay here and again from onPrepared.
			notifyAllPlay();
		}

		// 播放新闻
		public void playNewsBean(CMRobotMainAdapter mCMRobotMainAdapter, CMRobotMoreBean mCMRobotMoreBean) {
			// Broadcasts a music-close request before switching the shared player to the news
			// audio. musicPlay is cleared without refreshing the adapter.
			Intent intentMusicClose = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_CLOSE);
			CMMediaService.this.sendBroadcast(intentMusicClose);

			if (null != mCMRobotMainAdapter) mCMRobotMainAdapter.musicPlay = false;

			if (mediaPlayer == null) initMediaPlayer();
			try {
				// 准备开始播放
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mCMRobotMoreBean.getMp3Url());
				// 异步准备,装载媒体文件
				mediaPlayer.prepareAsync();
				CMMediaService.this.mediaPlayer.setOnCompletionListener(mOnCompletionListener);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			notifyAllPlay();
		}

		// 暂停
		public void pause() {
			if (mediaPlayer != null) {
				// 暂停
				mediaPlayer.pause();
			}
			// Listeners are notified even when no player exists.
			notifyAllPause();

		}

		// 暂停
		public void pauseMusic(CMRobotMainAdapter mCMRobotMainAdapter) {
			if (mediaPlayer != null) {
				// 暂停
				mediaPlayer.pause();

				if (null != mCMRobotMainAdapter) {
					mCMRobotMainAdapter.musicPlay = false;
					mCMRobotMainAdapter.notifyDataSetChanged();
				}
			}
			notifyAllPause();

		}

		// 停止
		public void stop() {
			// A released player cannot be reused, so the field is nulled. play, pause and the
			// getters then see null until a load method rebuilds the player.
			if (mediaPlayer != null) {
				// 停止
				mediaPlayer.stop();
				// 释放
				mediaPlayer.release();
				// 再次重置
				mediaPlayer = null;
			}
			notifyAllStop();
		}

		// 停止
		public void stopMusic(CMRobotMainAdapter mCMRobotMainAdapter) {
			if (mediaPlayer != null) {
				// 停止
				mediaPlayer.stop();
				// 释放
				mediaPlayer.release();
				// 再次重置
				mediaPlayer = null;
				if (null != mCMRobotMainAdapter) {
					mCMRobotMainAdapter.musicPlay = false;
					mCMRobotMainAdapter.notifyDataSetChanged();
				}
			}
			notifyAllStop();
		}

		// 是否正在播放
		public boolean isPlaying() {
			// Without a player this reports false, and the two getters below report -1.
			return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
		}

		// 获取歌曲总长度
		public int getDuration() {
			return (mediaPlayer != null) ? mediaPlayer.getDuration() : -1;
		}

		// 获取当前播放了多少
		public int getCurrentPosition() {
			return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : -1;
		}

		// 拖到那个地方
		public void seek(int sec) {
			if (mediaPlayer != null) {
				try {
					// MediaPlayer.seekTo takes milliseconds. Errors, such as calling it in an
					// unsuitable state, are printed and ignored.
					mediaPlayer.seekTo(sec);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
