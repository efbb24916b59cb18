/*
 * Holds a captured camera frame, a photo Uri and the chosen gender as screen state that survives
 * parcelling. The Dagger module hands the screen itself to the presenter. Once EditView is
 * attached, the presenter puts the frame and gender into it.
 */
package com.drarevio.emotar.ui.screen;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.view.EditView;
import com.drarevio.emotar.util.ObjectUtils;

import dagger.Provides;

import flow.Layout;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;

/**
 * Shows the frame the camera captured with the chosen gender. The camera gives no photo.
 */
@Layout(R.layout.edit_screen)
public class EditScreen extends ParcelableScreen implements Blueprint {
    public static final Parcelable.Creator<EditScreen> CREATOR = new ScreenCreator<EditScreen>() {
        @Override
        protected EditScreen doCreateFromParcel(Parcel in) {
            // Reads the frame, the photo and the gender flag in the order doWriteToParcel writes
            // them, and any nonzero int counts as a boy.
            return new EditScreen((Bitmap) in.readParcelable(Bitmap.class.getClassLoader()),
                    (Uri) in.readParcelable(Uri.class.getClassLoader()), in.readInt() != 0);
        }

        @Override
        public EditScreen[] newArray(int size) {
            return new EditScreen[size];
        }
    };

    private final Bitmap mFrame;
    private final Uri mPhoto;
    private final boolean mIsBoy;

    public EditScreen(Bitmap frame, Uri photo, boolean isBoy) {
        mFrame = frame;
        mPhoto = photo;
        mIsBoy = isBoy;
    }

    @Override
    protected void doWriteToParcel(Parcel out, int flags) {
        out.writeParcelable(mFrame, flags);
        out.writeParcelable(mPhoto, flags);
        // 1 for a boy and 0 otherwise; the creator turns it back with != 0.
        out.writeInt(mIsBoy ? 1 : 0);
    }

    @Override
    public String getMortarScopeName() {
        return ObjectUtils.getClass(this).getName();
    }

    @Override
    public Object getDaggerModule() {
        return new Module(this);
    }

    @dagger.Module(
            addsTo = Main.Module.class,
            injects = EditView.class,
            complete = false
    )
    static class Module {
        /**
         * Lets the presenter receive this very screen, and with it the frame, through injection.
         */
        private final EditScreen mScreen;

        Module(EditScreen screen) {
            mScreen = screen;
        }

        @Provides
        EditScreen provideScreen() {
            return mScreen;
        }
    }

    @Singleton
    public static class Presenter extends BasePresenter<EditView> {
        private final EditScreen mScreen;

        @Inject
        public Presenter(EditScreen screen) {
            mScreen = screen;
        }

        @Override
        protected void onLoadSafely(Bundle savedInstanceState) {
            // Runs only while EditView is attached, so getView() is not null here.
            getView().showImage(mScreen.mFrame, mScreen.mIsBoy);
        }
    }
}
