package com.drarevio.emotar.ui.screen;

import android.os.Bundle;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.ui.renderer.FaceRenderer;
import com.drarevio.emotar.ui.view.RendererView;
import com.htc.studio.facereconstruction.FaceReconstruction;

import hugo.weaving.DebugLog;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Gives each loaded RendererView a renderer over the app's face engine, and holds the avatar
 * that the screen showing it has loaded.
 */
@Singleton
public class RendererPresenter extends BasePresenter<RendererView> {
    private final FaceReconstruction mFaceReconstruction;
    // Set from a background query and read on the main thread.
    private volatile Avatar mCurrentAvatar;

    @Inject
    public RendererPresenter(FaceReconstruction faceReconstruction) {
        mFaceReconstruction = faceReconstruction;
    }

    @Override
    @DebugLog
    protected void onLoadSafely(Bundle savedInstanceState) {
        getView().setSurfaceRenderer(new FaceRenderer(mFaceReconstruction));
    }

    public void setCurrentAvatar(Avatar avatar) {
        mCurrentAvatar = avatar;
    }

    public Avatar getCurrentAvatar() {
        return mCurrentAvatar;
    }
}
