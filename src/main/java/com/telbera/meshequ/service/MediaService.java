package com.telbera.meshequ.service;

import com.seldania.chat.service.CMMediaService;

/**
 * 音乐播放服务 of the robot chat screen: the same service as CMMediaService, whose binder
 * (MediaService.MediaBinder) takes this package's OnMediaChangeListener.
 */
public class MediaService extends CMMediaService {
}
