/*
 * Output driver that plays MP3 bytes. OutputSendData writes the bytes from the first array slot to
 * a new temporary file in the cache directory. It then hands that file to playMp3, which starts a
 * MediaPlayer and returns while playback continues.
 */
package com.dornevik.dornevik.devicemanager;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class JMFAudioPlayer extends JMFDeviceBase {
    private static File mTempMp3File = null;

    public JMFAudioPlayer(String deviceId) {
        super(deviceId);
    }

    public int GetDeviceType() {
        return IODeviceTypes.OutputAudioPlayer.getId();
    }

    /**
     * Always returns 0; a null first slot plays nothing.
     */
    public int OutputSendData(Object[] outputData) throws Exception {
        int returnStatus = 0;

        if (outputData[1] != null) {
            ((String) outputData[1]).equals("true");
        }

        if (outputData[0] != null) {
            // The suffix "mp3" is appended exactly as given, without a dot; the static field keeps
            // only the most recent file.
            mTempMp3File = File.createTempFile("Sound", "mp3", DeviceDriverHelper.getInstance(null).getContext().getCacheDir());
            playMp3(mTempMp3File, (byte[]) outputData[0]);
        }
        return returnStatus;
    }

    public static void playMp3(File mp3File, byte[] mp3SoundByteArray) throws Exception {
        mp3File.deleteOnExit(); // to be able to delete the temp mp3 file (not necessary but just to make sure)

        FileOutputStream fos = new FileOutputStream(mp3File);
        fos.write(mp3SoundByteArray);
        fos.close();
        MediaPlayer mediaPlayer = new MediaPlayer();
        FileInputStream fis = new FileInputStream(mp3File);
        mediaPlayer.setDataSource(fis.getFD());

        mediaPlayer.prepare();
        mediaPlayer.start();
        // The listener is attached after start; on completion the player resets and releases
        // itself, since no reference to it survives this method.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });
        fis.close();
    }

    public boolean GetAvailableAndReady() {
        return true;
    }

}
