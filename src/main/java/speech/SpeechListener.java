/*
 * Receives one text's progress: onStart, then onDone or onError.
 */
package speech;

/**
 * Hears how one spoken text goes. The calls come from the speech engine's thread.
 */
public interface SpeechListener {
    void onStart();

    void onDone();

    void onError();
}
