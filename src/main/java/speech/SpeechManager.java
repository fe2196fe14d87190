/*
 * Wraps one text-to-speech engine behind a static instance. The engine starts asynchronously and
 * sets ready in its start callback. Each speak call stores its listener under a fresh id, and the
 * engine's callbacks look the listener up by that id. Done and error remove the entry, so the map
 * holds only texts that are still pending.
 */
package speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads texts aloud through the platform's text-to-speech engine. init makes the one instance,
 * which getInstance returns; it is ready once the engine has started. Each text gets an id made
 * of the package name and a counter, which routes the engine's progress to its listener.
 */
public class SpeechManager {
    private static SpeechManager instance;

    private final TextToSpeech textToSpeech;
    private final String packageName;
    /**
     * speak uses this map on the caller's thread and the callbacks use it on the engine's thread,
     * so every access locks on the map.
     */
    private final Map<String, SpeechListener> listeners = new HashMap<>();
    private boolean ready = false;
    /**
     * Guarded by the listeners lock; for a package name p the ids run p.1, p.2 and so on, unique
     * for the life of this instance.
     */
    private int count = 0;

    private SpeechManager(Context context, String packageName) {
        this.packageName = packageName;
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            Log.d("SpeechManager", "engine started: " + ready);
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // onStart only reads the entry, because onDone or onError still needs it
                // afterwards.
                SpeechListener listener = listenerOf(utteranceId, false);
                if (listener != null)
                    listener.onStart();
            }

            @Override
            public void onDone(String utteranceId) {
                SpeechListener listener = listenerOf(utteranceId, true);
                if (listener != null)
                    listener.onDone();
            }

            @Override
            public void onError(String utteranceId) {
                SpeechListener listener = listenerOf(utteranceId, true);
                if (listener != null)
                    listener.onError();
            }
        });
    }

    public static void init(Context context, String packageName) {
        instance = new SpeechManager(context, packageName);
    }

    public static SpeechManager getInstance() {
        // Null until init has run.
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Queues the text after any being spoken. Before the engine is ready the listener hears
     * onError at once.
     */
    public void speak(String text, SpeechListener listener) {
        if (!ready) {
            listener.onError();
            return;
        }
        String utteranceId;
        synchronized (listeners) {
            utteranceId = packageName + "." + (++count);
            listeners.put(utteranceId, listener);
        }
        if (textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId) != TextToSpeech.SUCCESS) {
            // Removes the entry so no later callback can reach this listener again; the listener
            // is already at hand, so the returned value is not needed.
            listenerOf(utteranceId, true);
            listener.onError();
        }
    }

    public void shutdown() {
        // Cleared first, so any speak after shutdown reports onError at once.
        ready = false;
        textToSpeech.shutdown();
    }

    private SpeechListener listenerOf(String utteranceId, boolean finished) {
        synchronized (listeners) {
            return finished ? listeners.remove(utteranceId) : listeners.get(utteranceId);
        }
    }
}
