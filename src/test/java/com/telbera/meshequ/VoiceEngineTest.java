package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.seldania.chat.CMApplication;
import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.service.CMRobotRecordService;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.seldania.xiaome.ui.main.AiChatActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Area 22: the voice engine that the home starts (CMRobotRecordService). A recognised sentence
 * goes through its rules and the stand-in servers to the code's answer, which it speaks.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceEngineTest {
    private static StandInServer server;
    /**
     * A new driver per test. It is used for broadcasts, idling and waiting, and the engine is not
     * started through it.
     */
    private AppDriver app;
    /**
     * Kept so that expected spoken texts can be passed through the same ToSBC conversion the
     * engine applies.
     */
    private CMRobotRecordService engine;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer("src/test/resources/data/voice.json");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startEngine() {
        app = new AppDriver();
        // Cleared before the engine is built, so anything the engine adds during create is still
        // seen by the test.
        CMApplication.mRobotChatDatas.clear();
        CMApplication.mRobotMusicDatas.clear();
        engine = Robolectric.buildService(CMRobotRecordService.class).create().get();
    }

    /** Says the sentence to the engine: it starts listening and the recogniser hears the text. */
    private void say(String sentence) {
        // The start broadcast has to come before the text is fed. The idle between them lets the
        // engine act on the broadcast first.
        app.app.sendBroadcast(new Intent(CMRobotServiceType.ROBOT_SERVICE_START_RECORD));
        app.idle();
        // A false return fails the test here rather than at a later wait.
        assertTrue(SpeechRecognizer.feedText(sentence));
        app.idle();
    }

    private Callable<Boolean> lastAnswerIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = CMApplication.mRobotChatDatas.size();
                // Only the newest chat entry counts, so an earlier matching answer does not end
                // the wait.
                return n > 0 && text.equals(CMApplication.mRobotChatDatas.get(n - 1).getContentShow());
            }
        };
    }

    @Test
    public void trainedQuestionGetsItsAnswerShownAndSpoken() throws Exception {
        say("你是谁？");
        app.waitFor("the trained answer", lastAnswerIs("我是你的小me助理"));
        // The question is added before the answer, so it sits one place before the last entry.
        // With a list of two entries, that is index 0.
        CMRobotChatBean asked = CMApplication.mRobotChatDatas.get(CMApplication.mRobotChatDatas.size() - 2);
        assertEquals("你是谁？", asked.getContentShow());
        assertTrue(asked.isFromMe());
        // Spoken texts are compared after ToSBC, because the spoken list holds the converted form
        // of the answer.
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains(engine.ToSBC("我是你的小me助理")));
    }

    @Test
    public void reminderSentenceSavesAnEvent() throws Exception {
        say("提醒我明天九点开会");
        app.waitFor("the event on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends as soon as the first matter is saved, and the fields are then read
                // from that first record.
                return !server.records("matter").isEmpty();
            }
        });
        JSONObject matter = server.records("matter").get(0);
        // The content and the alert time must be taken out of the one sentence and stored as
        // separate fields.
        assertEquals("开会", matter.getString("content"));
        assertEquals("2026-12-15 09:00:00", matter.getString("alertTime"));
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains(engine.ToSBC("好的，明天九点提醒你开会")));
    }

    @Test
    public void songRequestFindsTheSingersSongsAndPlaysTheFirst() throws Exception {
        app.start(AiChatActivity.class);
        say("播放陈奕迅的歌");
        app.waitFor("the songs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so the wait ends only once both of the singer's
                // songs have been added.
                return CMApplication.mRobotMusicDatas.size() == 2;
            }
        });
        assertEquals("十年", CMApplication.mRobotMusicDatas.get(0).getSong());
        assertEquals("浮夸", CMApplication.mRobotMusicDatas.get(1).getSong());
        boolean playSent = false;
        // Every broadcast sent so far is scanned, and a single play action anywhere is enough.
        for (Intent i : shadowOf(app.app).getBroadcastIntents()) {
            playSent |= CMRobotServiceType.ROBOT_SERVICE_MUSIC_PLAY.equals(i.getAction());
        }
        assertTrue(playSent);
        // Playback is awaited separately, because sending the play broadcast does not show that
        // the media binder has started.
        app.waitFor("the first song playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CMApplication.mMediaBinder.isPlaying();
            }
        });
        assertEquals("http://mobilecdn.kugou.com/song/h-shinian.mp3", CMApplication.mRobotMusicDatas.get(0).getSongUrl());
    }

    @Test
    public void nearbyQuestionListsThePlacesInTheCity() throws Exception {
        say("附近的酒店");
        app.waitFor("the places", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = CMApplication.mRobotChatDatas.size();
                // Only an entry that carries a place list counts as the answer, so a last entry
                // without one keeps the wait going.
                return n > 0 && CMApplication.mRobotChatDatas.get(n - 1).getNavList() != null;
            }
        });
        CMRobotChatBean answer = CMApplication.mRobotChatDatas.get(CMApplication.mRobotChatDatas.size() - 1);
        assertEquals("正在为您查询附近的酒店", answer.getContentShow());
        assertEquals(2, answer.getNavList().size());
        assertEquals("白天鹅宾馆", answer.getNavList().get(0).getTitle());
        // With the two places found, the spoken summary carries the count 2.
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains(engine.ToSBC("为您查询到2条附近的数据")));
    }

    @Test
    public void nearbyQuestionWithNoPlaceGetsTheApology() throws Exception {
        say("附近的博物馆");
        // A category with no nearby places must end with the apology as the last chat entry.
        app.waitFor("the apology", lastAnswerIs("很抱歉，没有搜索到相关数据"));
    }
}
