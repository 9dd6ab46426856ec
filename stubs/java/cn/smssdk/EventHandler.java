// Stand-in for Mob SMSSDK's EventHandler (cn.smssdk): receives the outcome of each SMSSDK call.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * Called on SMSSDK's worker thread, not the main thread. result is SMSSDK.RESULT_COMPLETE or
     * SMSSDK.RESULT_ERROR; on an error data is the Throwable.
     */
    public abstract void afterEvent(int event, int result, Object data);
}
