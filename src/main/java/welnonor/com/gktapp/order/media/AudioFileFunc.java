/*
 * Builds file paths for recorded audio and reports file sizes. Raw and WAV paths sit in the
 * external storage root. The AMR path sits in the message cache directory and uses a shared static
 * file name that updateAMRFilePath can make unique.
 */
package welnonor.com.gktapp.order.media;

import android.os.Environment;

import welnonor.com.gktapp.order.db.MessagePersistenceContract;

import java.io.File;

/**
 * 音频文件处理类
 */
public class AudioFileFunc {

    private static final String AUDIO_RAW_FILENAME = "RawAudio.raw";
    private static final String AUDIO_WAV_FILENAME = "FinalAudio.wav";
    public static final String AUDIO_AMR_FILENAME = "welnonor.amr";
    public static final int AUDIO_INPUT = 1;
    public static final int AUDIO_SAMPLE_RATE = 44100; // 44.1KHz,普遍使用的频率
    static String filename = AUDIO_AMR_FILENAME;

    public static boolean isSdcardExit() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty string, not null, when external storage is not mounted; getWavFilePath
     * behaves the same way.
     */
    public static String getRawFilePath() {
        String mAudioRawPath = "";
        if (isSdcardExit()) {
            String fileBasePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            mAudioRawPath = fileBasePath + "/" + AUDIO_RAW_FILENAME;
        }
        return mAudioRawPath;
    }

    public static String getWavFilePath() {
        String mAudioWavPath = "";
        if (isSdcardExit()) {
            String fileBasePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            mAudioWavPath = fileBasePath + "/" + AUDIO_WAV_FILENAME;
        }
        return mAudioWavPath;
    }

    /**
     * Creates the directory if it is absent. The name is appended without a separator, so
     * MESSAGE_CACHE_DIR must end with one.
     */
    public static String getAMRFilePath() {
        String fileBasePath = "";
        fileBasePath = MessagePersistenceContract.MESSAGE_CACHE_DIR;
        File file = new File(fileBasePath);
        if (!file.exists())
            file.mkdirs();
        String audioAMRPath = fileBasePath + filename;
        return audioAMRPath;
    }

    public static void updateAMRFilePath() {
        // Prefixes the current millisecond count, so a count of 123456789 gives
        // 123456789welnonor.amr; every later getAMRFilePath call uses this name.
        filename = System.currentTimeMillis() + AUDIO_AMR_FILENAME;
    }

    public static String getAMRFileName() {
        return filename;
    }

    public static long getFileSize(String path) {
        File mFile = new File(path);
        // Returns -1 for a missing file, so callers can tell it apart from an empty file of length
        // 0.
        if (!mFile.exists())
            return -1;
        return mFile.length();
    }
}
