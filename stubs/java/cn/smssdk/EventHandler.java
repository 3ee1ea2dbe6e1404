// Stand-in for Mob SMSSDK's EventHandler: the app subclasses it to hear how a send or check went.
package cn.smssdk;

public class EventHandler {
    /** event is SMSSDK.EVENT_*, result is SMSSDK.RESULT_COMPLETE or an error; on error data is a Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
