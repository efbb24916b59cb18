package com.drarevio.emotar.ui.misc;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Writes bitmaps as the frames of an animated GIF89a. Each frame carries its own 256-entry colour
 * table, made of the colours seen most often in a sample of its pixels, and its pixels are
 * LZW-compressed indexes into that table.
 */
public class AnimatedGifEncoder {

    // Ten frames a second, the rate the MP4 made from the same frames plays at.
    private static final int DELAY_CENTISECONDS = 10;
    private static final int TRANSPARENT_INDEX = 255;
    // Colours are counted in cells of 5 bits a channel, so near shades share one palette slot.
    private static final int CELLS = 1 << 15;
    private static final int CLEAR_CODE = 256;
    private static final int END_CODE = 257;
    // The 12-bit code space ends at 4095; the table restarts before using the last code.
    private static final int MAX_CODE = 4095;

    private OutputStream mOut;
    private int mRepeat = -1;
    private int mSampleStep = 10;
    private boolean mTransparent;
    private boolean mScreenWritten;

    public boolean start(final OutputStream out) {
        mOut = out;
        mScreenWritten = false;
        try {
            mOut.write("GIF89a".getBytes(Charset.forName("US-ASCII")));
            return true;
        } catch (IOException ex) {
            Timber.w(ex, "Failed to start the gif.");
            return false;
        }
    }

    /**
     * -1 (the default) plays the frames once; 0 loops for ever; n repeats them n times.
     */
    public void setRepeat(final int repeat) {
        mRepeat = repeat;
    }

    /**
     * Only every quality-th pixel is counted when choosing a frame's colours: higher is faster,
     * and a colour that covers little of the frame may be missed.
     */
    public void setQuality(final int quality) {
        mSampleStep = Math.max(1, quality);
    }

    /**
     * Fully transparent pixels then get their own index, which viewers leave clear; each frame is
     * cleared before the next, so earlier frames never show through.
     */
    public void enableTransparent() {
        mTransparent = true;
    }

    public boolean addFrame(final Bitmap frame) {
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        final int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);

        final int[] cellSlots = new int[CELLS];
        final int[] palette = choosePalette(argb, cellSlots);
        final byte[] indexes = mapToPalette(argb, palette, cellSlots);
        try {
            if (!mScreenWritten) {
                writeScreen(width, height);
                mScreenWritten = true;
            }
            // Graphic control: disposal, transparency flag, delay and transparent index.
            mOut.write(new byte[] {0x21, (byte) 0xF9, 4, (byte) (mTransparent ? 2 << 2 | 1 : 0)});
            writeShort(DELAY_CENTISECONDS);
            mOut.write(new byte[] {(byte) (mTransparent ? TRANSPARENT_INDEX : 0), 0});
            // Image descriptor at the origin, followed by a local colour table of 256 entries.
            mOut.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            mOut.write(0x87);
            final byte[] table = new byte[256 * 3];
            for (int i = 0; i < palette.length; i++) {
                table[i * 3] = (byte) (palette[i] >> 16);
                table[i * 3 + 1] = (byte) (palette[i] >> 8);
                table[i * 3 + 2] = (byte) palette[i];
            }
            mOut.write(table);
            mOut.write(8);
            writeLzw(indexes);
            return true;
        } catch (IOException ex) {
            Timber.w(ex, "Failed to add a gif frame.");
            return false;
        }
    }

    public boolean finish() {
        try {
            mOut.write(0x3B);
            mOut.flush();
            return true;
        } catch (IOException ex) {
            Timber.w(ex, "Failed to finish the gif.");
            return false;
        }
    }

    private void writeScreen(final int width, final int height) throws IOException {
        writeShort(width);
        writeShort(height);
        // No global colour table, 8 bits a primary; background index and aspect ratio unused.
        mOut.write(new byte[] {0x70, 0, 0});
        if (mRepeat >= 0) {
            mOut.write(new byte[] {0x21, (byte) 0xFF, 11});
            mOut.write("NETSCAPE2.0".getBytes(Charset.forName("US-ASCII")));
            mOut.write(new byte[] {3, 1});
            writeShort(mRepeat);
            mOut.write(0);
        }
    }

    /**
     * Returns the most frequent sampled colour cells, each as the mean of its samples, and marks
     * in cellSlots the slot of every chosen cell (-1 for the others).
     */
    private int[] choosePalette(final int[] argb, final int[] cellSlots) {
        final int[] counts = new int[CELLS];
        final int[][] sums = new int[3][CELLS];
        for (int i = 0; i < argb.length; i += mSampleStep) {
            final int color = argb[i];
            if (mTransparent && color >>> 24 == 0) {
                continue;
            }
            final int cell = cellOf(color);
            counts[cell]++;
            sums[0][cell] += (color >> 16) & 0xFF;
            sums[1][cell] += (color >> 8) & 0xFF;
            sums[2][cell] += color & 0xFF;
        }

        final List<Integer> cells = new ArrayList<>();
        for (int cell = 0; cell < CELLS; cell++) {
            cellSlots[cell] = -1;
            if (counts[cell] > 0) {
                cells.add(cell);
            }
        }
        Collections.sort(cells, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return counts[b] - counts[a];
            }
        });

        final int size = Math.min(cells.size(), mTransparent ? TRANSPARENT_INDEX : 256);
        // A frame with no sampled colour still needs one entry to map unsampled pixels to.
        final int[] palette = new int[Math.max(1, size)];
        for (int slot = 0; slot < size; slot++) {
            final int cell = cells.get(slot);
            final int n = counts[cell];
            palette[slot] = sums[0][cell] / n << 16 | sums[1][cell] / n << 8 | sums[2][cell] / n;
            cellSlots[cell] = slot;
        }
        return palette;
    }

    private byte[] mapToPalette(final int[] argb, final int[] palette, final int[] cellSlots) {
        final byte[] indexes = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            final int color = argb[i];
            if (mTransparent && color >>> 24 == 0) {
                indexes[i] = (byte) TRANSPARENT_INDEX;
                continue;
            }
            final int cell = cellOf(color);
            if (cellSlots[cell] < 0) {
                // A cell missed by the sample takes the slot nearest to its centre from then on.
                cellSlots[cell] = nearest(palette, (cell >> 10) << 19 | (cell >> 5 & 0x1F) << 11
                        | (cell & 0x1F) << 3 | 0x040404);
            }
            indexes[i] = (byte) cellSlots[cell];
        }
        return indexes;
    }

    private static int cellOf(final int color) {
        return (color >> 9 & 0x7C00) | (color >> 6 & 0x3E0) | (color >> 3 & 0x1F);
    }

    private static int nearest(final int[] palette, final int rgb) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int slot = 0; slot < palette.length; slot++) {
            final int dr = (palette[slot] >> 16 & 0xFF) - (rgb >> 16 & 0xFF);
            final int dg = (palette[slot] >> 8 & 0xFF) - (rgb >> 8 & 0xFF);
            final int db = (palette[slot] & 0xFF) - (rgb & 0xFF);
            final int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = slot;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Variable-width LZW over 8-bit indexes. Each code written adds one string to the table, and
     * codes grow a bit wider as soon as the next string's number no longer fits, in step with what
     * a reader does on reading them.
     */
    private void writeLzw(final byte[] indexes) throws IOException {
        final CodeWriter writer = new CodeWriter(mOut);
        final Map<Integer, Integer> table = new HashMap<>();
        int width = 9;
        int next = END_CODE + 1;
        writer.write(CLEAR_CODE, width);
        int prefix = indexes[0] & 0xFF;
        for (int i = 1; i < indexes.length; i++) {
            final int index = indexes[i] & 0xFF;
            final Integer known = table.get(prefix << 8 | index);
            if (known != null) {
                prefix = known;
                continue;
            }
            writer.write(prefix, width);
            if (next >= 1 << width && width < 12) {
                width++;
            }
            if (next < MAX_CODE) {
                table.put(prefix << 8 | index, next++);
            } else {
                writer.write(CLEAR_CODE, width);
                table.clear();
                width = 9;
                next = END_CODE + 1;
            }
            prefix = index;
        }
        writer.write(prefix, width);
        if (next >= 1 << width && width < 12) {
            width++;
        }
        writer.write(END_CODE, width);
        writer.finish();
    }

    private void writeShort(final int value) throws IOException {
        mOut.write(value & 0xFF);
        mOut.write(value >> 8 & 0xFF);
    }

    /**
     * Packs codes least significant bit first into data sub-blocks of at most 255 bytes.
     */
    private static final class CodeWriter {
        private final OutputStream mOut;
        private final byte[] mBlock = new byte[255];
        private int mBlockSize;
        private int mBits;
        private int mBitCount;

        CodeWriter(final OutputStream out) {
            mOut = out;
        }

        void write(final int code, final int width) throws IOException {
            mBits |= code << mBitCount;
            mBitCount += width;
            while (mBitCount >= 8) {
                put(mBits);
                mBits >>>= 8;
                mBitCount -= 8;
            }
        }

        void finish() throws IOException {
            if (mBitCount > 0) {
                put(mBits);
            }
            flushBlock();
            mOut.write(0);
        }

        private void put(final int bits) throws IOException {
            mBlock[mBlockSize++] = (byte) bits;
            if (mBlockSize == mBlock.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (mBlockSize > 0) {
                mOut.write(mBlockSize);
                mOut.write(mBlock, 0, mBlockSize);
                mBlockSize = 0;
            }
        }
    }
}
