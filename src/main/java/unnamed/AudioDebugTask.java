/*
 * Timer task that, on each run, passes one fixed debug parameter string to the audio manager given
 * at construction.
 */
package unnamed;

import android.media.AudioManager;

import java.util.TimerTask;

public class AudioDebugTask extends TimerTask {
    public final AudioManager audioManager;

    public AudioDebugTask(AudioLogHandler audioLogHandler, AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        this.audioManager.setParameters("audio.codec.pa.debug=1");
    }
}
