package unnamed;

/**
 * Stand-in for the vendor Qualcomm RIL hook's callback interface (QcRilHookCallback): the hook
 * calls it when it connects to or loses the RIL.
 */
public interface QcRilHookCallback {
    void onQcRilHookReady();

    void onQcRilHookDisconnected();
}
