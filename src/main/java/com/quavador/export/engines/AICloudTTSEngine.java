/*
 * Wraps cloud text-to-speech behind one gate: init reads the auth status from Auth and stores it,
 * and each later call that speaks, controls playback or releases runs only while that stored
 * status is 0, otherwise it turns the status into an error for the listener. When auth passes and
 * a network is available, init builds a TtsPlayer and starts a CloudTtsThread that receives the
 * player, the listener and the TtsParams object the setters fill. speak hands text to that thread,
 * while stop, pause and resume act on the player. setUseCache must be called before init, since
 * the flag is read only there.
 */
package com.quavador.export.engines;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AuthUtils;
import com.quavador.auth.Auth;
import com.quavador.config.TtsParams;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.tts.CloudTtsThread;
import com.quavador.tts.TtsPlayer;

public class AICloudTTSEngine {
    private TtsPlayer player;
    private CloudTtsThread synthesizer;
    private AITTSListener listener;
    /**
     * Read only inside init, so changing it after init has no effect on a thread already started.
     */
    private boolean useCache = true;
    /**
     * Created in the constructor so the parameter setters can be called before init, and this same
     * object is passed to the thread.
     */
    private TtsParams params;

    private AICloudTTSEngine() {
        // -1 keeps every gated method from running until init replaces it with the real status.
        authStatus = -1;
        params = new TtsParams();
    }

    /**
     * 创建引擎实例<br>
     *
     * @return AICloudTTSEngine 实例
     */
    public static AICloudTTSEngine createInstance() {
        return new AICloudTTSEngine();
    }

    /**
     * 初始化引擎<br>
     * 初始化结果会通过{@link AITTSListener#onInit(int status)}回调方法返回<br>
     * 只有当回调status值为0的时候才可以使用<br>
     *
     * @param listener 初始化和合成状态的监听器<br>
     */
    public void init(AITTSListener listener) {
        this.player = new TtsPlayer();
        this.listener = listener;
        // The status is sampled only here, so a later change in Auth is not seen until init runs
        // again.
        authStatus = Auth.getAuthStatus();
        if (authStatus == 0) {
            // With no network no thread is created, so synthesizer stays null and a later speak
            // reports error 70911 through its null check.
            if (AuthUtils.isNetworkAvailable(AuthUtils.getAppContext())) {
                if (useCache) {
                    synthesizer = new CloudTtsThread(params, this.player, this.listener, true);
                } else {
                    synthesizer = new CloudTtsThread(params, this.player, this.listener, false);
                }
                synthesizer.start();
                // onInit(0) fires once the synthesizer exists, so speak() may be called inside it.
                this.listener.onInit(0);
            } else {
                this.listener.onInit(-1);
                this.listener.onError("-1", new AIError(70911, "\u7f51\u7edc\u9519\u8bef"));
            }
        } else {
            // The listener was assigned just above, so an auth failure during init reaches the
            // caller's onError.
            reportAuthError();
        }
    }

    /**
     * 启用/禁用音频缓存<br>
     * 注意：默认启用音频缓存
     *
     * @param useCache true启用；false禁用
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 增加合成文本进合成队列<br>
     * 如果有合成错误，合成错误信息会通过 {@link AITTSListener#onError(String id, AIError error)} 回调返回<br>
     *
     * @param text 待合成文本
     */
    public void speak(String text) {
        if (authStatus == 0) {
            // TextUtils.isEmpty is true for both null and "", so either gets error 72203 and is
            // never passed to the thread.
            if (TextUtils.isEmpty(text)) {
                listener.onError("-1", new AIError(72203, "\u65e0\u6548\u7684\u5408\u6210\u6587\u672c"));
            } else {
                try {
                    if (synthesizer != null) {
                        // Only queues the text on the thread started in init; this call does not
                        // play anything itself.
                        synthesizer.enqueue(text);
                    } else {
                        listener.onError("-1", new AIError(70911, "\u7f51\u7edc\u9519\u8bef"));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Example: before init, authStatus is -1 and listener is null, so reportAuthError
            // reaches case -1 but skips the callback and the call has no visible effect.
            reportAuthError();
        }
    }

    /**
     * 设置合成语音的发音人
     *
     * @param speaker 发音人
     */
    public void setSpeaker(String speaker) {
        params.setSpeaker(speaker);
    }

    /**
     * 设置合成的文本类型<br>
     *
     * @param textType 文本类型
     */
    public void setTextType(String textType) {
        params.setTextType(textType);
    }

    /**
     * 设置合成的语音音量<br>
     *
     * @param volume 音量大小
     */
    public void setVolume(String volume) {
        params.setVolume(volume);
    }

    /**
     * 设置合成的语音速度<br>
     *
     * @param speed 语速
     */
    public void setSpeed(String speed) {
        params.setSpeed(speed);
    }

    /**
     * 停止合成<br>
     * 取消当前合成文本音频的播放<br>
     */
    public void stop() {
        if (authStatus == 0) {
            if (null != player) {
                // Acts on playback only; text already passed to the synthesizer is not touched
                // here.
                player.stop();
            } else {
                listener.onError("-1", new AIError(70917,
                        "\u5f15\u64ce\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u521d\u59cb\u5316\u540e\u4f7f\u7528"));
            }
        } else {
            reportAuthError();
        }
    }

    /**
     * 暂停合成音频的播放<br>
     */
    public void pause() {
        if (authStatus == 0) {
            if (null != player) {
                player.pause();
            } else {
                listener.onError("-1", new AIError(70917,
                        "\u5f15\u64ce\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u521d\u59cb\u5316\u540e\u4f7f\u7528"));
            }
        } else {
            reportAuthError();
        }
    }

    /**
     * 恢复合成音频的播放<br>
     */
    public void resume() {
        if (authStatus == 0) {
            if (null != player) {
                player.resume();
            } else {
                listener.onError("-1", new AIError(70917,
                        "\u5f15\u64ce\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u521d\u59cb\u5316\u540e\u4f7f\u7528"));
            }
        } else {
            reportAuthError();
        }
    }

    /**
     * 释放合成引擎资源<br>
     * 只有在不需要使用合成引擎时调用<br>
     */
    public void release() {
        // Both resources are null-checked because init creates the player only when called and the
        // synthesizer only when auth and network checks pass.
        if (authStatus == 0) {
            this.listener = null;
            if (player != null) {
                player.release();
            }
            if (synthesizer != null) {
                synthesizer.cancel();
            }
        } else {
            reportAuthError();
        }
    }

    /**
     * 设置合成的音频保存路径
     *
     * @param audioPath 音频路径
     */
    public void setAudioPath(String audioPath) {
        params.setAudioPath(audioPath);
    }

    /**
     * 设置引擎访问服务器地址<br>
     *
     * @param server 服务器地址
     */
    public void setServer(String server) {
        // Like the other parameter setters, this only writes into params and has no auth check, so
        // it can be called before init.
        params.setServer(server);
    }

    /**
     * 设置合成音频数据输出流类型
     *
     * @param type 音频数据输出流类型
     */
    public void setStreamType(int type) {
        params.setStreamType(type);
    }

    /**
     * Zero is the only value that opens the gate in speak, stop, pause, resume and release.
     */
    private int authStatus = -1;

    // Maps the auth status code to its error id and reports it to the listener
    private void reportAuthError() {
        AIError error = new AIError();
        // Example: status 2 sets id 70606 and the text AuthUtils returns for "070606"; status 0 or
        // any unlisted value falls to default and reports nothing.
        switch (authStatus) {
            case -1:
                error.setErrId(70605);
                error.setError(AuthUtils.getErrorMessage("070605"));
                // The null check covers calls made before init and after release, when no listener
                // is set.
                if (listener != null) {
                    listener.onError("-1", error);
                }
                break;
            case 1:
                error.setErrId(70608);
                error.setError(AuthUtils.getErrorMessage("070608"));
                if (listener != null) {
                    listener.onError("-1", error);
                }
                break;
            case 2:
                error.setErrId(70606);
                error.setError(AuthUtils.getErrorMessage("070606"));
                if (listener != null) {
                    listener.onError("-1", error);
                }
                break;
            case 3:
                error.setErrId(70607);
                error.setError(AuthUtils.getErrorMessage("070607"));
                if (listener != null) {
                    listener.onError("-1", error);
                }
                break;
            case 4:
            // Statuses 4 and 5 report the same error 70602.
            case 5:
                error.setErrId(70602);
                error.setError(AuthUtils.getErrorMessage("070602"));
                if (listener != null) {
                    listener.onError("-1", error);
                }
                break;
            case 6:
                error.setErrId(70610);
                error.setError(AuthUtils.getErrorMessage("070610"));
                if (listener != null) {
                    listener.onError("-1", error);
                }
                break;
            default:
                break;
        }
    }
}
