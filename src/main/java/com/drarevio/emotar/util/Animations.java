/*
 * Builds shareable animations from a sequence of frame bitmaps. createAnimatedGif encodes resized
 * frames into an in-memory GIF and writes it to the target only when every frame succeeded.
 * createMP4 records an MPEG-4 video through an FFmpeg recorder, cycling the frames repeatTimes
 * times and overlaying couplets and the closing watermark frames. Both can recycle the caller's
 * bitmaps when done, so callers must not reuse them after passing releaseAfter true. Progress goes
 * out through AnimationCreatingProgress.publish on the default EventBus, and getAnimationDirectory
 * picks where output lives, preferring external storage.
 */
package com.drarevio.emotar.util;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.misc.AnimatedGifEncoder;
import com.google.common.collect.Lists;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacv.FFmpegFrameRecorder;

import timber.log.Timber;

public class Animations {

    /**
     * Output format; toString maps value 0 to "mp4" and any other value to "gif".
     */
    public static enum AnimationType {
        MP4(0),
        GIF(1);

        private final int value;
        private AnimationType(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value == 0 ? "mp4" : "gif";
        }
    }

    /**
     * Steps of animation creation, numbered 1 to 8 for the plain path and 9 to 13 for the couplets
     * path; toString and getIntValue expose that number.
     */
    public static enum AnimationCreatingProgress {
        RENDERING(1),
        BITMAPS_FETCHING(2),
        AGGREGATED(3),
        START_MP4_PRODUCING(4),
        START_GIF_PRODUCING(5),
        FINISH_MP4_PRODUCING(6),
        FINISH_GIF_PRODUCING(7),
        FINISHED(8),
        RENDERING_COUPLETS(9),
        BITMAPS_FETCHING_COUPLETS(10),
        START_PRODUCING_COUPLETS(11),
        FINISH_PRODUCING_COUPLETS(12),
        FINISHED_COUPLETS(13);

        private final int value;
        private AnimationCreatingProgress(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Integer.toString(value);
        }

        public int getIntValue() {
            return value;
        }

        /**
         * Logs the step number and posts a new AnimationCreatingEvent on the default EventBus, so
         * subscribers registered there receive it as the progress notification.
         */
        public void publish() {
            Timber.d("Publishing progress: %s", value);
            EventBus.getDefault().post(new AnimationCreatingEvent(this));
        }
    }

    /**
     * Event payload carrying one progress step; its toString prints the step number.
     */
    public static class AnimationCreatingEvent {
        public final AnimationCreatingProgress progress;

        public AnimationCreatingEvent(AnimationCreatingProgress progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return progress.toString();
        }
    }

    private static File sDefaultMP4, sDefaultGif;

    private Animations() { }

    /**
     * The class-level lock means two GIF builds never run at once, though createMP4 does not take
     * this lock. Returns false for a null target, null or empty bitmaps, any frame that throws, or
     * a failed write; with valid inputs an existing target is deleted first even if the build
     * later fails.
     */
    @DebugLog
    public static synchronized boolean createAnimatedGif(final File target, final boolean releaseAfter, final Bitmap couplets, final Bitmap... bitmaps) {
        boolean pass = false;
        if (target != null && bitmaps != null && bitmaps.length > 0) {
            if (target.exists()) {
                FileUtils.deleteQuietly(target);
            }

            // The whole GIF is encoded into memory first, so the file on disk is only touched
            // after all frames have gone through.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(baos);
            encoder.setRepeat(0);
            encoder.setQuality(20);
            encoder.enableTransparent();

            final List<Bitmap> resizeList = Lists.newArrayList();
            boolean framesAdded = true;
            for (Bitmap bitmap : bitmaps) {
                try {
                    // Each frame is resized to a copy, and the couplets overlay is stretched over
                    // its full area before encoding; the copies are kept in resizeList to be
                    // recycled after finish.
                    Bitmap newbitmap = Bitmaps.resize(bitmap, 360, false);
                    int width = newbitmap.getWidth();
                    int height = newbitmap.getHeight();
                    final Canvas canvas = new Canvas(newbitmap);
                    if (null != couplets) {
                        canvas.drawBitmap(couplets, null,
                                new Rect(0, 0, width, height), null);
                    }
                    encoder.addFrame(newbitmap);
                    resizeList.add(newbitmap);
                } catch (Exception ex) {
                    Timber.d(ex, "Failed to create animated gif.");
                    // The loop keeps going after a failed frame, so later frames are still
                    // processed and their copies recycled.
                    framesAdded = false;
                }
            }
            // Cleanup runs before the failure check, so the caller's bitmaps (when releaseAfter is
            // set) and every resized copy are recycled even when the GIF is discarded.
            encoder.finish();
            if (releaseAfter) {
                for (final Bitmap bitmap : bitmaps) {
                    Bitmaps.recycleQuietly(bitmap);
                }
            }
            for (final Bitmap bitmap : resizeList) {
                Bitmaps.recycleQuietly(bitmap);
            }

            // A frame that failed fails the whole GIF, so no incomplete file is written.
            if (!framesAdded) {
                return false;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(target);
                // pass is set only after the full byte array is written; closeQuietly then closes
                // the stream without throwing.
                fos.write(baos.toByteArray());
                pass = true;
            } catch (IOException ex) {
                Timber.d(ex, "Failed to write the gif.");
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } else {
            Timber.d("Failed to create animated gif.");
        }

        return pass;
    }

    /**
     * Deletes the file held in sDefaultGif without throwing on failure.
     */
    public static void deleteDefaultGif() {
        FileUtils.deleteQuietly(sDefaultGif);
    }

    /**
     * Deletes the file held in sDefaultMP4 without throwing on failure.
     */
    public static void deleteDefaultMP4() {
        FileUtils.deleteQuietly(sDefaultMP4);
    }

    /**
     * frameRate and repeatTimes must not be negative. With repeatTimes 0 no frames are recorded,
     * but the recorder is still started and stopped. The frame size comes from the first non-null
     * bitmap. A frame that throws IllegalArgumentException is skipped, while any other exception
     * aborts the video and the method returns false.
     */
    @DebugLog
    public static boolean createMP4(final File target, final double frameRate, final int repeatTimes, final boolean releaseAfter,
                                    final Resources resources, Bitmap couplets, final Bitmap... bitmaps) {
        boolean pass = false;

        FFmpegFrameRecorder recorder = null;

        if (target != null && !(frameRate < 0) && repeatTimes >= 0 && bitmaps != null && bitmaps.length > 0) {
            if (target.exists()) {
                FileUtils.deleteQuietly(target);
            }

            // If every element is null there is no size, so no recorder is made and false is
            // returned without reading the watermark array or releasing the inputs.
            int[] wh = getWidthHeight(bitmaps);
            if (wh == null) {
                Timber.d("Failed to get width and height from bitmaps.");
            } else {
                recorder = new FFmpegFrameRecorder(target, wh[0], wh[1]);
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
                recorder.setFormat("mp4");
                recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
                recorder.setFrameRate(frameRate);

                TypedArray watermarksFrames = null;
                int watermarksCount = 0;
                if (null != resources) {
                    // Watermark resource ids come from an array resource; without resources
                    // watermarksCount stays 0 and no frame gets a watermark.
                    watermarksFrames = resources.obtainTypedArray(R.array.watermarks_frames);
                    watermarksCount = watermarksFrames.length();
                }

                try {
                    recorder.start();

                    // Example: 4 bitmaps repeated 3 times give 12 frames, and frame 5 draws
                    // bitmaps[5 % 4], that is bitmaps[1].
                    final int totalFrameCount = bitmaps.length * repeatTimes;
                    for (int i = 0; i < totalFrameCount; i++) {
                        opencv_core.IplImage image = null;
                        Bitmap watermark = null;
                        Bitmap bitmap = null;
                        try {
                            // The watermark frames are drawn over the last frames of the video.
                            // Watermark frames line up with the end: 12 frames and 5 watermarks
                            // give frames 7..11 indexes 0..4. With 15 watermarks only indexes
                            // 3..14 are used.
                            if (null != watermarksFrames && totalFrameCount - i <= watermarksCount) {
                                int watermarkId = watermarksFrames.getResourceId(watermarksCount - (totalFrameCount - i), 0);
                                watermark = BitmapFactory.decodeResource(resources, watermarkId);
                            }
                            // Each frame starts as a fresh white canvas of the first bitmap's
                            // size. The source is drawn unscaled at the origin, so a larger source
                            // is cropped and a smaller one leaves white margins, while couplets
                            // and watermark are stretched to the full frame.
                            bitmap = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            final Canvas canvas = new Canvas(bitmap);

                            final Bitmap source = bitmaps[i % bitmaps.length];
                            Matrix matrix = new Matrix();
                            canvas.drawBitmap(source, matrix, null);
                            if (null != couplets && !couplets.isRecycled() ) {
                                canvas.drawBitmap(couplets, null,
                                        new Rect(0, 0, wh[0], wh[1]), null);
                            }
                            if (null != watermark && !watermark.isRecycled()) {
                                canvas.drawBitmap(watermark, null,
                                        new Rect(0, 0, wh[0], wh[1]), null);
                                // The watermark is recycled right after drawing and nulled so the
                                // finally block does not recycle it a second time.
                                watermark.recycle();
                                watermark = null;
                            }

                            image = Bitmaps.convertToIplImage(bitmap);


                            // The recorder is given the loop index as the frame number before each
                            // record call.
                            recorder.setFrameNumber(i);
                            recorder.record(image);
                        } catch (IllegalArgumentException ex) {
                            Timber.w(ex, "Failed to convert the bitmap.");
                        } finally {
                            Bitmaps.recycleQuietly(watermark);
                            // The image holds a copy of the frame's pixels.
                            Bitmaps.recycleQuietly(bitmap);
                            IplImages.releaseQuietly(image);
                        }
                    }
                    // pass becomes true only if stop returns without throwing.
                    recorder.stop();

                    pass = true;
                } catch (Exception ex) {
                    Timber.w(ex, "Failed to create the video.");
                } finally {
                    // Runs on success and on failure, so the TypedArray is recycled and inputs are
                    // released once the recorder exists. The recorder frees its encoder and file
                    // here when stop was not reached.
                    try {
                        recorder.release();
                    } catch (Exception ex) {
                        Timber.w(ex, "Failed to release the recorder.");
                    }
                    if (null != watermarksFrames) {
                        watermarksFrames.recycle();
                    }
                    if (releaseAfter) {
                        for (final Bitmap bitmap : bitmaps) {
                            Bitmaps.recycleQuietly(bitmap);
                        }
                    }
                }
            }
        } else {
            Timber.d("Failed to create mp4.");
        }

        return pass;
    }

    /**
     * Returns {width, height} of the first non-null bitmap, or null when every element is null or
     * the array is empty.
     */
    private static int[] getWidthHeight(final Bitmap[] bitmaps) {
        int[] wh = null;
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                wh = new int[]{bitmaps[i].getWidth(), bitmaps[i].getHeight()};
                break;
            }
        }

        return wh;
    }

    /**
     * When external storage is writable, uses an "emotar" directory at its root and replaces a
     * plain file of that name. Otherwise it falls back to the app's internal files directory via
     * Files.getDirectory. Throws IOException when the root is missing or the directory cannot be
     * made.
     */
    public static File getAnimationDirectory(final Application application) throws IOException {
        File out;
        if (Devices.isExternalStorageWritable()) {
            File storageRoot = Environment.getExternalStorageDirectory();
            if (storageRoot == null) {
                throw new IOException("external storage is not available.");
            }
            out = new File(storageRoot, "emotar");
            if (out.exists() && !out.isDirectory()) {
                if (!out.delete()) {
                    throw new IOException(String.format("file %s is not a directory and delete failed",
                            out.getAbsolutePath()));
                }
            }
            // mkdir fails when the directory already exists, so isDirectory is checked before
            // treating that as an error; mkdir creates only this last level under the storage
            // root.
            if (!out.mkdir() && !out.isDirectory()) {
                throw new IOException(String.format("file %s mkdir failed", out.getAbsolutePath()));
            }
        }
        else {
            out = Files.getDirectory(application, "emotar", false);
        }
        return out;
    }
}
