/*
 * Tests Animations.createMP4 in two ways. It first checks that bad arguments make it return false
 * and that those refusals leave an existing target file in place. Then, only where FFmpeg's
 * recorder loads, it writes real videos and decodes them with FFmpegFrameGrabber. It reads which
 * of four bottom quarters of each frame shows an orange watermark square, to check that the
 * watermark frames line up with the video's end.
 */
package com.drarevio.emotar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationsTest {

    /**
     * Frames are 64 px square, so each quarter is 16 px wide and the sampled row 56 lies near the
     * bottom edge.
     */
    private static final int SIZE = 64;

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void createMP4RefusesBadInputAndLeavesTheTarget() throws Exception {
        File target = mTemp.newFile("old.mp4");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Bitmap frame = solid(Color.BLUE);

        // Each call fails on one argument: a null target, a negative second argument, a negative
        // repeat count, no bitmaps, and a null bitmap array.
        assertFalse(Animations.createMP4(null, 10d, 1, false, res, null, frame));
        assertFalse(Animations.createMP4(target, -1d, 1, false, res, null, frame));
        assertFalse(Animations.createMP4(target, 10d, -1, false, res, null, frame));
        assertFalse(Animations.createMP4(target, 10d, 1, false, res, null));
        assertFalse(Animations.createMP4(target, 10d, 1, false, res, null, (Bitmap[]) null));
        assertTrue(target.exists());
        // Two null bitmaps are refused as well; this runs after the exists check, so that check
        // covers only the earlier refusals.
        assertFalse(Animations.createMP4(target, 10d, 1, false, res, null, null, null));
    }

    @Test
    public void watermarkFramesLineUpWithTheEnd() throws Exception {
        // assumeTrue skips the test instead of failing it where the native FFmpeg libraries cannot
        // be loaded.
        assumeTrue(recorderLoads());
        // Four watermark frames, each a square at its own quarter along the bottom. Six frames
        // carry them on the last four; two frames get only the last two.
        assertEquals(Arrays.asList(-1, -1, 0, 1, 2, 3),
                watermarksIn(record(3, solid(Color.BLUE), solid(Color.GREEN))));
        // Frames come to repeats times bitmaps: 3 times 2 gives six frames above and 2 times 1
        // gives two here, carrying watermark frames 2 and 3.
        assertEquals(Arrays.asList(2, 3), watermarksIn(record(2, solid(Color.BLUE))));
    }

    private static boolean recorderLoads() {
        try {
            FFmpegFrameRecorder.tryLoad();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private File record(int repeats, Bitmap... bitmaps) {
        // Naming the file after repeats keeps the two recordings made in one test apart.
        File target = new File(mTemp.getRoot(), repeats + ".mp4");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertTrue(Animations.createMP4(target, 10d, repeats, false, res, null, bitmaps));
        return target;
    }

    /**
     * For each decoded frame, the quarter whose bottom square is orange, or -1 for none.
     */
    private static List<Integer> watermarksIn(File video) throws Exception {
        List<Integer> found = new ArrayList<>();
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        // grab returns null once the stream is exhausted.
        for (opencv_core.IplImage image; (image = grabber.grab()) != null; ) {
            ByteBuffer pixels = image.getByteBuffer();
            int mark = -1;
            for (int quarter = 0; quarter < 4; quarter++) {
                // widthStep is bytes per row, padding included; the column is the centre of the
                // quarter, for example quarter 1 gives column 24; the + 2 picks the third channel,
                // red in the grabber's BGR order.
                int red = pixels.get(56 * image.widthStep() + (quarter * 16 + 8) * image.nChannels() + 2) & 0xFF;
                // The blue and green backgrounds have little red, so a red value above 128 marks
                // the orange square.
                if (red > 128) {
                    // A second bright quarter sets 99, which no expected list contains, so a frame
                    // with two marks fails the test.
                    mark = mark == -1 ? quarter : 99;
                }
            }
            found.add(mark);
        }
        grabber.stop();
        grabber.release();
        return found;
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
