/*
 * Checks RendererView's touch handling: a one-finger drag sets x and y rotation and a two-finger
 * twist sets z, each held at a limit. A FaceRenderer subclass records the angles passed to
 * setRotationAngles. The view acts as in edit mode and runs queued events at once, so each result
 * is seen synchronously after onTouchEvent. The helpers build MotionEvents from flat x,y lists and
 * pointer ids.
 */
package com.drarevio.emotar.ui.view;

import static org.junit.Assert.assertArrayEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.drarevio.emotar.ui.renderer.FaceRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererViewTest {
    /**
     * The last x, y and z angles the view passed to the renderer.
     */
    private final float[] mAngles = new float[3];

    @Test
    public void dragAndTwistStopAtTheirLimits() {
        // As in the layout editor, the view is not injected; its events run at once.
        RendererView view = new RendererView(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean isInEditMode() {
                return true;
            }

            @Override
            public void queueEvent(Runnable event) {
                event.run();
            }
        };
        view.setSurfaceRenderer(new FaceRenderer(null) {
            @Override
            public void setRotationAngles(float x, float y, float z) {
                mAngles[0] = x;
                mAngles[1] = y;
                mAngles[2] = z;
            }
        });
        view.setEnableTouchMode(true);

        // A drag of 1100 px asks for 200 degrees on each axis.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1100, 1100));
        // The x angle stops at 25 and the y angle at 10; a one-finger drag leaves z at 0.
        assertArrayEquals(new float[]{25f, 10f, 0f}, mAngles, 0.001f);

        // A second finger turned a quarter round, twice.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1100, 1100, 1200, 1100));
        // The second finger starts 100 px right of the first, moves below it, then to its left:
        // half a turn in two quarter steps.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1100, 1100, 1100, 1200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1100, 1100, 1000, 1100));
        // The twist is held at 25 in size, here on the negative side, while x and y keep their
        // values.
        assertArrayEquals(new float[]{25f, 10f, -25f}, mAngles, 0.001f);

        // The first finger is lifted and a third put down: ids 1 and 2 now sit at indexes 0 and
        // 1. A quarter turn back still twists.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, 1100, 1100, 1000, 1100));
        // The POINTER_UP above carries no index bits, so the finger at index 0, id 0, is lifted;
        // this event puts id 2 down at index 1.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[]{1, 2},
                1000, 1100, 1100, 1000));
        // The vector from id 1 to id 2 turns from (100, -100) to (-100, -100), a quarter turn the
        // other way, so z ends at the opposite limit, 25.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, new int[]{1, 2}, 1000, 1100, 900, 1000));
        assertArrayEquals(new float[]{25f, 10f, 25f}, mAngles, 0.001f);
    }

    /**
     * Defaults the ids to 0 and 1; a call with one x,y pair builds a single pointer with id 0.
     */
    private static MotionEvent event(int action, float... xy) {
        return event(action, new int[]{0, 1}, xy);
    }

    private static MotionEvent event(int action, int[] ids, float... xy) {
        // Two floats per pointer, so four values give two pointers; ids must have at least that
        // many entries.
        int count = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; apart from action, ids and positions,
        // each field is 0 or a precision of 1.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0,
                0, 0);
    }
}
