package com.drarevio.emotar.util;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import hugo.weaving.DebugLog;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;

/**
 * Holds the frames of one expression animation. The renderer puts them from its thread while a
 * share screen waits for the full set on another, so every access is synchronized.
 */
@Singleton
public class BitmapStore {
    public static final int SIZE = 15;
    private static final long POLL_MILLIS = 100;

    private final Bitmap[] mBitmaps = new Bitmap[SIZE];

    @Inject
    public BitmapStore() {
    }

    public synchronized void put(int index, Bitmap bitmap) {
        mBitmaps[index] = bitmap;
    }

    public synchronized boolean hasBitmap(int index) {
        return mBitmaps[index] != null;
    }

    public synchronized boolean isFull() {
        for (Bitmap bitmap : mBitmaps) {
            if (bitmap == null) return false;
        }
        return true;
    }

    /**
     * Empties every slot and recycles the frames, so the next animation starts from nothing.
     */
    @DebugLog
    public synchronized void clear() {
        for (int i = 0; i < SIZE; i++) {
            Bitmaps.recycleQuietly(mBitmaps[i]);
            mBitmaps[i] = null;
        }
    }

    /**
     * Checks the store on the scheduler until it is full, then emits a copy of the frames once
     * and completes.
     */
    @DebugLog
    public Observable<Bitmap[]> fetch(Scheduler scheduler) {
        return Observable.interval(POLL_MILLIS, TimeUnit.MILLISECONDS, scheduler)
                .map(new Func1<Long, Bitmap[]>() {
                    @Override
                    public Bitmap[] call(Long tick) {
                        synchronized (BitmapStore.this) {
                            return isFull() ? mBitmaps.clone() : null;
                        }
                    }
                })
                .filter(new Func1<Bitmap[], Boolean>() {
                    @Override
                    public Boolean call(Bitmap[] bitmaps) {
                        return bitmaps != null;
                    }
                })
                .take(1);
    }
}
