/*
 * Speaks queued texts one at a time on its own thread. enqueue() feeds a bounded queue, and the
 * run() loop hands each text either to TtsPlayer from a file path that TtsCache holds for the
 * text's md5, or to post(). post() sends a signed request from buildUrl(), and saveStream() writes
 * the reply to a cache file that TtsPlayer then plays. The shared request object carries the
 * current text through all of these steps. The loop, the player callbacks and the network
 * callbacks all read and write requesting and firstChunk.
 */
package com.quavador.tts;

import a.A;
import a.e;
import a.f;
import a.u;
import a.v;
import a.y;
import a.z;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AuthUtils;
import com.quavador.auth.Auth;
import com.quavador.auth.SignUtil;
import com.quavador.common.AILog;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.params.CloudTtsParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes texts from a bounded queue one at a time and plays each one, either from the cache or
 * after a POST. Only one text is in flight: requesting is set when a text is taken and cleared
 * in a playback onDone or when the request fails.
 */
public final class CloudTtsThread extends Thread {
    /**
     * Passed with request.toJson() when post() builds the request body.
     */
    private u jsonMediaType = u.a("application/json; charset=utf-8");
    CloudTtsParams request;
    AITTSListener listener;
    TtsPlayer player;
    /**
     * Set by cancel(). run() checks it only at the end of each pass, so a pass already under way
     * still finishes.
     */
    private boolean stopped = false;
    /**
     * While true, run() takes no new text. It is read and written by the loop thread and by the
     * player and network callbacks.
     */
    boolean requesting = false;
    /**
     * Reset for each taken text and set by the first reply whose b() equals 200, so CTTS.FIRST is
     * logged once per text.
     */
    AtomicBoolean firstChunk = new AtomicBoolean(false);
    /**
     * Device name read in the constructor. buildUrl() puts it first in the signed string.
     */
    private String key = null;
    /**
     * Built only in run() and only when saveAudio is true. Otherwise it stays null and every text
     * is posted.
     */
    TtsCache ttsCache;
    boolean saveAudio = false;

    private BlockingQueue<String> textQueue;

    /**
     * Stamps the caller's request object in place with product id, request type, device name and
     * SDK version. post() later serialises this same object.
     */
    public CloudTtsThread(CloudTtsParams request, TtsPlayer player, AITTSListener listener, boolean saveAudio) {
        key = Auth.getDeviceName();
        Auth.getDeviceSecret();

        this.player = player;
        this.listener = listener;
        this.request = request;
        request.setProductId(Auth.getProductId());
        request.setRequestType("1001");
        request.setDeviceName(Auth.getDeviceName());
        request.setSdkVersion("DUI-lite-android-sdk-1.1.1");

        // Capacity 20 with fair ordering. enqueue() checks the same limit and reports a full queue
        // instead of waiting on it.
        textQueue = new ArrayBlockingQueue<>(20, true);
        this.saveAudio = saveAudio;
    }

    /**
     * A full queue drops the text and reports an error to the listener. The text is still logged
     * as put.
     */
    public final void enqueue(String text) throws InterruptedException {
        if (textQueue.size() >= 20) {
            if (listener != null) {
                listener.onError(player.getSessionId(), new AIError(70918, "播放队列已满"));
            }
        } else {
            /**入队**/
            textQueue.put(text);
        }
        AILog.d("TTSCloudThread", "AI-put text: " + text);
        AILog.d("TTSCloudThread", "current size=" + textQueue.size());
    }

    /**
     * Saves the cache map to preferences, stops the loop and empties the queue. The listener is
     * dropped, so later errors reach nobody. Audio that is already playing is not stopped, because
     * the player is left alone.
     */
    public final void cancel() {
        if (ttsCache != null) {
            ttsCache.persist();
        }
        stopped = true;
        listener = null;
        textQueue.clear();
    }

    @Override
    public final void run() {

        // The cache is created here on the worker thread and cleared at once. Entries restored
        // from preferences are therefore wiped, and lookups start empty on each run.
        if (saveAudio) {
            ttsCache = new TtsCache();
            ttsCache.clear2();
        }
        while (true) {
            try {
                // TextUtils.isEmpty treats "" like null, so an empty string at the head would keep
                // shouldPost false forever and hold back every text behind it. It is removed here
                // instead.
                if ("".equals(textQueue.peek())) {
                    textQueue.poll();
                }
                // peek() does not block. With an empty queue or a text in flight, the loop simply
                // goes round again.
                boolean shouldPost = !TextUtils.isEmpty(textQueue.peek()) && !requesting;
                if (shouldPost) {
                    requesting = true;
                    /**出队*/
                    String textTakeFromQueue = textQueue.take();
                    // From here on the request carries this text, both for the cache lookup and
                    // for the post.
                    request.setText(textTakeFromQueue);
                    AILog.d("TTSCloudThread", "AI-put: take->" + request.getText());
                    AILog.d("TTSCloudThread", "AI-put: size->" + textQueue.size());
                    // Creates a fresh MediaPlayer inside TtsPlayer. The previous one was nulled by
                    // release() in onDone, so this call must come before setDataSource and play.
                    player.setListener(listener);

                    // Clears the first-reply mark left by the previous text.
                    firstChunk.compareAndSet(true, false);

                    // A null path counts as a miss, so a failed download that was stored as null
                    // is posted again.
                    boolean ttsCacheValid = ttsCache != null && ttsCache.get(request.getTextMd5()) != null;

                    if (ttsCacheValid) {
                        AILog.d("TTSCloudThread", "use cached");
                        try {
                            AILog.d("TTSCloudThread", "initData: " + ttsCache.get(request.getTextMd5()));
                            player.setDataSource(request.getStreamType(), ttsCache.get(request.getTextMd5()));
                            player.play(
                                    new PlayCallback() {
                                        @Override
                                        public final void onDone() {
                                            // release() drops the player's callback and listener
                                            // and nulls its MediaPlayer. Clearing requesting
                                            // afterwards lets the loop take the next text.
                                            player.release();
                                            requesting = false;
                                            if (!saveAudio) {
                                                String filename = request.getTextMd5();
                                                File fileToRemove = new File(request.getCachePath() + File.separator + filename);
                                                if (fileToRemove.exists()) {
                                                    fileToRemove.deleteOnExit();
                                                }
                                            }
                                            /**保存音频**/
                                            String recDir = request.getSaveAudioPath();
                                            String md5 = request.getTextMd5();
                                            File saveAudioFile = new File(recDir);
                                            // The copy runs only if the save directory exists or
                                            // can be made, and no <md5>.mp3 is already there.
                                            if ((saveAudioFile.exists() || saveAudioFile.mkdir()) && !new File(request.getSaveAudioPath() + File.separator + md5 + ".mp3").exists()) {
                                                try {
                                                    saveAudioFile(ttsCache.get(md5));
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    });

                        } catch (IOException e) {
                            // play() throws when setDataSource or prepare() fails on the cached
                            // file. The text is then fetched again over the network.
                            AILog.d("TTSCloudThread", "cache is invalid, send post");
                            post();
                        }
                    } else {
                        AILog.d("TTSCloudThread", "no cache, send post");
                        post();
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt does not end the thread. Only stopped does.
                e.printStackTrace();
            }

            if (stopped) {
                break;
            }
        }
    }

    /**
     * Copies the reply body in 512-byte reads into <cachePath>/<md5>.mp3, overwriting any file of
     * that name, and returns its absolute path. It returns null if the cache directory neither
     * exists nor can be made. mkdir() creates only one level, so a missing parent also gives null.
     */
    private String saveStream(InputStream io) throws IOException {

        String strMd5 = request.getTextMd5();
        File cacheDir = new File(request.getCachePath());
        if (cacheDir.exists() || cacheDir.mkdir()) {
            File audioFile = new File(request.getCachePath() + File.separator + strMd5 + ".mp3");
            FileOutputStream fOut = new FileOutputStream(audioFile);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            byte[] buffer = new byte[512];
            int read = 0;
            while ((read = io.read(buffer)) >= 0) {
                bos.write(buffer, 0, read);
            }
            // Flushing first puts every byte into the cache file, so saveAudioFile() copies the
            // complete audio.
            bos.flush();
            try {
                // Unlike the cached path, this replaces an existing saved copy. A copy failure is
                // only printed, and playback still goes ahead.
                if (!TextUtils.isEmpty(request.getSaveAudioPath())) {
                    saveAudioFile(audioFile.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            fOut.flush();
            fOut.close();
            bos.close();
            return audioFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Appends the query to request.toString(). A fresh millisecond timestamp and a random UUID
     * nonce make each call's sig differ. The signed string joins device name, nonce, product id
     * and timestamp with no separators and is keyed by the device secret. post() calls this twice,
     * so the logged URL shows a different nonce and sig from the one sent.
     */
    private String buildUrl() {

        long timestamp = new Date().getTime();
        String nonce = UUID.randomUUID() + "";
        String sign = SignUtil.sign(key + nonce + request.getProductId() + timestamp, Auth.getDeviceSecret());
        String postUrl = request.toString();
        return postUrl + "?"
                + "productId=" + request.getProductId() + "&" + "deviceName=" + Auth.getDeviceName()
                + "&" + "timestamp=" + timestamp + "&nonce=" + nonce + "&sig=" + sign;


    }

    /**
     * Clears requesting so the loop can move on, then reports the error. listener is read once
     * into a local because cancel() can set it to null from another thread.
     */
    private void failRequest(AIError error) {
        requesting = false;
        AITTSListener l = listener;
        if (l != null) {
            l.onError(player.getSessionId(), error);
        }
    }

    /**
     * Builds the call from request.toJson() and buildUrl(). It is sent only when AuthUtils reports
     * a network; otherwise the text fails at once with a network error. The failures handled in
     * the callback below also end in failRequest().
     */
    private void post() {

        z body = z.a(jsonMediaType, request.toJson());
        AILog.d("TTSCloudThread", "post: " + request.toJson());
        v client = new v();
        y.a_2 requestBuilder = new y.a_2().a(buildUrl()).a(body);
        y httpRequest = requestBuilder.a();
        AILog.d("TTSCloudThread", "post: " + buildUrl());
        e call = client.a(httpRequest);


        if (AuthUtils.isNetworkAvailable(AuthUtils.getAppContext())) {

            call.a(
                    new f() {
                        @Override
                        public final void a(IOException e) {

                            AILog.d("TTSCloudThread", "CTTS.ERROR onFailure: " + e.toString());
                            failRequest(new AIError(70911, "网络错误"));
                        }

                        @Override
                        public final void a(e call, A response) throws IOException {
                            // Any value of b() other than 200 is reported as a network error.
                            if (response.b() == 200) {
                                if (firstChunk.compareAndSet(false, true)) {
                                    AILog.d("TTSCloudThread", "CTTS.FIRST");
                                }


                                String audioFilePath;
                                try {
                                    // A failure while writing the body becomes a null path, which
                                    // is reported below as a cache failure.
                                    audioFilePath = saveStream(response.f().c().f());
                                } catch (IOException ioe) {
                                    audioFilePath = null;
                                }
                                // The path is recorded even when it is null. TtsCache.put() may
                                // first delete the least recently used entry's file.
                                if (saveAudio) {
                                    ttsCache.put(request.getTextMd5(), audioFilePath);
                                    AILog.d("TTSCloudThread", "onResponse: " + audioFilePath);
                                }
                                if (audioFilePath != null) {

                                    // Only this text's onDone clears requesting. Until playback
                                    // finishes or TtsPlayer.stop() is called, the loop takes
                                    // nothing new.
                                    player.setDataSource(request.getStreamType(), audioFilePath);
                                    player.play(
                                            new PlayCallback() {
                                                @Override
                                                public final void onDone() {
                                                    player.release();
                                                    requesting = false;
                                                }
                                            });
                                } else {
                                    AILog.d("TTSCloudThread", "CTTS.ERROR: 音频缓存失败");
                                    failRequest(new AIError(70915, "音频缓存失败"));
                                }
                            } else {
                                AILog.d("TTSCloudThread", "CTTS.ERROR: 网络错误");
                                failRequest(new AIError(70911, "网络错误"));
                            }
                        }
                    });
            AILog.d("TTSCloudThread", "CTTS.START");
        } else {
            AILog.d("TTSCloudThread", "CTTS.ERROR: 网络连接错误");
            failRequest(new AIError(70911, "网络错误"));
        }
    }

    /**
     * 保存文件到app
     * @param sourceFile
     * @throws IOException
     */
    final void saveAudioFile(String sourceFile) throws IOException {
        // A missing source does nothing. A save directory that cannot be made throws IOException.
        File source = new File(sourceFile);
        if (source.exists()) {
            File saveAudioDir = new File(request.getSaveAudioPath());
            if (saveAudioDir.exists() || saveAudioDir.mkdir()) {
                // The name comes from the current request's md5, and any existing file of that
                // name is replaced by the 512-byte copy loop below.
                File saveFile = new File(request.getSaveAudioPath() + File.separator + request.getTextMd5() + ".mp3");
                FileOutputStream fOut = new FileOutputStream(saveFile);
                FileInputStream fis = new FileInputStream(source);
                byte[] data = new byte[512];
                int read = 0;
                while ((read = fis.read(data)) >= 0) {
                    fOut.write(data, 0, read);
                }
                fOut.flush();
                AILog.d("TTSCloudThread", "saveAudioFile: success->" + request.getSaveAudioPath());
                fis.close();
                fOut.close();
            } else {
                throw new IOException("can not create saveaudio path.");
            }
        }
    }
}
