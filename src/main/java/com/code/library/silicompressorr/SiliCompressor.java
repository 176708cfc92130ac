/*
 * Re-encodes a video into a new mp4 file through a single shared instance. with creates that
 * instance from the first context it is given, and compressVideo runs the Transcoder job
 * synchronously. The result is the path of the new file, the source's own path when the output
 * comes out empty, or "" when anything fails. Partial output files are deleted on every failure
 * path.
 */
package com.code.library.silicompressorr;

import android.content.Context;
import android.net.Uri;

import com.code.library.utils.LogUtil;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

/**
 * Video compression (re-encoding through the device's codecs, by the Transcoder library).
 */
public class SiliCompressor {

    private static final String TAG = "SiliCompressor";

    /**
     * volatile makes the double-checked creation in with publish a fully built instance to other
     * threads.
     */
    private static volatile SiliCompressor instance;

    private final Context mContext;

    private SiliCompressor(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; contexts passed in later calls are ignored.
     */
    public static SiliCompressor with(Context context) {
        if (instance == null) {
            synchronized (SiliCompressor.class) {
                if (instance == null) {
                    instance = new SiliCompressor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Re-encodes the video at videoUri to outWidth x outHeight at bitrate bits per second into a
     * new file in destinationDir, and returns its path. Blocks until done, so call it off the main
     * thread. When the video needs no re-encoding its own path is returned; when it fails, "".
     */
    public String compressVideo(Uri videoUri, String destinationDir, int outWidth, int outHeight, int bitrate)
            throws URISyntaxException {
        File dir = new File(destinationDir);
        // A missing destination folder is created, and if it cannot be made, "" is returned before
        // any transcoding starts.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "compressVideo::can not make " + destinationDir);
            return "";
        }
        // The name comes from the current time in ms, for example VIDEO_1700000000000.mp4, so two
        // calls in the same millisecond would write the same file.
        File outFile = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try {
            // get() blocks until the job finishes, which is why compressVideo must not run on the
            // main thread.
            Transcoder.into(outFile.getPath())
                    .addDataSource(mContext, videoUri)
                    .setVideoTrackStrategy(DefaultVideoStrategy.exact(outWidth, outHeight).bitRate(bitrate).build())
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            LogUtil.d(TAG, "compressVideo::completed " + successCode);
                        }

                        @Override
                        public void onTranscodeCanceled() {
                        }

                        @Override
                        public void onTranscodeFailed(Throwable exception) {
                            LogUtil.e(TAG, "compressVideo::failed " + exception);
                        }
                    })
                    .transcode()
                    .get();
        } catch (ExecutionException | RuntimeException e) {
            // A failed or broken transcode leaves no output behind: the file is deleted and "" is
            // returned.
            LogUtil.e(TAG, "compressVideo::" + e);
            outFile.delete();
            return "";
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
            outFile.delete();
            return "";
        }
        if (outFile.length() == 0) {
            // nothing to re-encode: the source already fits
            outFile.delete();
            try {
                // Only a file: Uri turns into a path here; a content: Uri makes File(URI) throw
                // IllegalArgumentException, which gives "". A malformed Uri string throws
                // URISyntaxException out of the method.
                return new File(new URI(videoUri.toString())).getPath();
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "compressVideo::" + e);
                return "";
            }
        }
        return outFile.getPath();
    }
}
