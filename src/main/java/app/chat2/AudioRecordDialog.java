package app.chat2;

import android.app.Dialog;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.chat.ChatController;

/**
 * Records microphone audio to one file in the external cache and sends it as a voice message when
 * ended through submitRecording, its button or the auto-send timer.
 */
public class AudioRecordDialog extends Dialog {
    private MediaRecorder recorder = null;
    MapsActivityForMaps activity;
    ImageView recordButton;
    private static String audioFilePath;
    String recipientId;
    boolean autoSend;

    // Hook for recording-state changes; currently does nothing.
    public void setRecordingState(boolean play) {
    }

    /**
     * The panel's reference is cleared before dismissing, so the panel no longer points at this
     * dialog once it is gone.
     */
    public void submitRecording() {
        sendRecording();
        activity.chatPanel.recordDialog = null;
        dismiss();
    }

    public void sendRecording() {
        // Nothing was recorded when the recorder could not be prepared.
        if (recorder == null) return;
        // Stopping first finalizes the 3GP file, so its bytes are complete before they are read.
        stopRecording();
        byte[] recordedBytes;
        recordedBytes = readRecordedBytes();
        // The audio travels as Base64 text, and the returned id is used to show the outgoing
        // message.
        String encoded = ChatController.encodeBase64(recordedBytes);
        String msgId = activity.chatPanel.sendVoiceMessage(encoded, recipientId);
        activity.chatPanel.addOutgoingMessage(msgId);
    }

    public AudioRecordDialog(final MapsActivityForMaps activity, String recipientId, boolean autoSend) {
        super(activity);
        this.activity = activity;
        this.recipientId = recipientId;
        this.autoSend = autoSend;
        this.audioFilePath = activity.getExternalCacheDir().getAbsolutePath();
        // Every instance writes the same file name, so each recording overwrites the previous one.
        this.audioFilePath += "/audiorecordtemp.3gp";
    }

    public void startRecording() {
        setRecordingState(false);

        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder, all before prepare(). Reordering makes the setters throw IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(audioFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("recording", "prepare() failed");
            // An unprepared recorder cannot start: it is dropped, and nothing gets sent.
            recorder.release();
            recorder = null;
            return;
        }

        recorder.start();
    }

    public void stopRecording() {
        // startRecording must have run first; with recorder null this throws NullPointerException.
        recorder.stop();
        recorder.release();
        recorder = null;

        setRecordingState(true);
    }

    /**
     * Returns an empty array when the file cannot be opened or read.
     */
    private byte[] readRecordedBytes() {
        byte[] chunk = new byte[0];
        try {
            InputStream iStream = activity.getContentResolver().openInputStream(Uri.fromFile(new File(audioFilePath)));
            byte[] inputData = new byte[iStream.available()];
            chunk = readStream(iStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chunk;
    }

    /**
     * Reads to end of stream in 1024-byte chunks. Each read count is logged, ending with -1.
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len = 0;
        while (len != -1) {
            len = inputStream.read(buffer);
            if (len != -1) {
                os.write(buffer, 0, len);
            }
            Log.d("bytes", "" + len);
        }
        os.close();
        return os.toByteArray();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_audio);

        // The timer is set before recording starts and submits after 10000 ms, which is 10
        // seconds.
        if (autoSend)
            scheduleAutoSend();

        recordButton = findViewById(R.id.btn__dlg_recoding);

        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendRecording();
                dismiss();
            }
        });
        // Recording starts as soon as the dialog is created.
        startRecording();
    }

    private void scheduleAutoSend() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                submitRecording();
            }
        }, 10000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reached when the dialog closes without sending. The recorder is released without stop,
        // so that recording is dropped.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
