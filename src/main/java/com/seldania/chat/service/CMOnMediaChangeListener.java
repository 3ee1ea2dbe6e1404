/*
 * Callbacks the media service's binder delivers to registered clients on play, pause, stop and
 * track completion.
 */
package com.seldania.chat.service;

public interface CMOnMediaChangeListener {
	/**
	 * 音乐开始播放回调接口
	 */
	public void onMediaPlay();

	/**
	 * 音乐暂停播放回调接口
	 */
	public void onMediaPause();

	/**
	 * 音乐停止播放回调接口
	 */
	public void onMediaStop();

	/**
	 * 音乐播放完毕回调接口
	 */
	public void onMediaCompletion();
}
