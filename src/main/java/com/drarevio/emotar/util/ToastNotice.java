package com.drarevio.emotar.util;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public final class ToastNotice {

    private ToastNotice() {
    }

    /**
     * Shows a short hint beside the view: on its right, or on its left when the right side of the
     * screen has no room.
     */
    public static void toastAsideView(WindowManager windowManager, View view, String text) {
        Toast toast = Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        int x = location[0] + view.getWidth();
        if (x > size.x / 2) {
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, size.x - location[0], location[1]);
        } else {
            toast.setGravity(Gravity.TOP | Gravity.LEFT, x, location[1]);
        }
        toast.show();
    }
}
