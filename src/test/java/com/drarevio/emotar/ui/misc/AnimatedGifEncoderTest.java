package com.drarevio.emotar.ui.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    private static final int SIZE = 160;

    @Test
    public void framesDecodeAsGivenLoopingWithTransparency() throws Exception {
        // Eight colours scattered over the frame fill the LZW table so it restarts; the top-left
        // corner is fully transparent. The second frame is one colour in long runs.
        int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00,
                0xFF00FFFF, 0xFFFF00FF, 0xFF000000, 0xFFFFFFFF};
        int[] scattered = new int[SIZE * SIZE];
        int seed = 7;
        for (int i = 0; i < scattered.length; i++) {
            seed = seed * 1103515245 + 12345;
            boolean corner = i % SIZE < 40 && i / SIZE < 40;
            scattered[i] = corner ? 0 : colors[(seed >>> 16) & 7];
        }
        int[] plain = new int[SIZE * SIZE];
        Arrays.fill(plain, 0xFF336699);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        encoder.setRepeat(0);
        encoder.setQuality(20);
        encoder.enableTransparent();
        assertTrue(encoder.addFrame(Bitmap.createBitmap(scattered, SIZE, SIZE, Bitmap.Config.ARGB_8888)));
        assertTrue(encoder.addFrame(Bitmap.createBitmap(plain, SIZE, SIZE, Bitmap.Config.ARGB_8888)));
        assertTrue(encoder.finish());
        byte[] gif = out.toByteArray();

        // The looping extension asks for endless play (a count of 0).
        assertTrue(new String(gif, "ISO-8859-1").contains("NETSCAPE2.0\3\1\0\0\0"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
        assertEquals(2, reader.getNumImages(true));
        int[][] given = {scattered, plain};
        for (int i = 0; i < given.length; i++) {
            BufferedImage frame = reader.read(i);
            // Transparent pixels decode as 0: no alpha and the black of the transparent slot.
            assertArrayEquals(given[i], frame.getRGB(0, 0, SIZE, SIZE, null, 0, SIZE));
        }
    }
}
