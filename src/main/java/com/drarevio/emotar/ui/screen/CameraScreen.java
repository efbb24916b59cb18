/*
 * Provides the camera screen's blueprint, its Dagger module and a singleton presenter that runs
 * the camera preview inside CameraContentView. The presenter registers with the activity lifecycle
 * and back-press owners when its scope is entered and unregisters when the scope exits. The
 * mIsInPreView flag is shared by onLoadSafely, onActivityResumed, onActivityPause and onExitScope,
 * so the preview is started or stopped only once per transition. A guide overlay keeps appearing
 * until completeGuideCamera records the setting. Navigation goes through Flow, either back or to
 * EditScreen with a captured frame.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.ui.GuideCameraComplete;
import com.drarevio.emotar.ui.android.ActivityLifecycleCallbacksListener;
import com.drarevio.emotar.ui.android.ActivityLifecycleOwner;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnBackPressedCallbackListener;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.view.CameraContentView;
import com.drarevio.emotar.util.Fullscreen;
import com.drarevio.emotar.util.ObjectUtils;
import com.htc.studio.facereconstruction.FaceReconstruction;

import flow.Flow;
import flow.Layout;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;
import mortar.MortarScope;

@Layout(R.layout.camera_screen)
public class CameraScreen extends ParcelableScreen implements Blueprint
{
	/**
	 * The screen carries no arguments, so a zero-argument creator is enough to restore it from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<CameraScreen> CREATOR = zeroArgsScreenCreator(CameraScreen.class);

	@Override
	public String getMortarScopeName()
	{
		// The scope name comes only from the runtime class, so any two CameraScreen instances
		// produce the same name.
		return ObjectUtils.getClass(this).getName();
	}

	@Override
	public Object getDaggerModule()
	{
		return new Module();
	}

	/**
	 * The module is incomplete because bindings such as Flow and the owners come from Main.Module,
	 * which it adds to.
	 */
	@dagger.Module(
		complete = false, injects = {
			CameraContentView.class},
		addsTo = Main.Module.class)
	static class Module
	{
	}

	@Singleton
	public static class Presenter extends BasePresenter<CameraContentView>
		implements ActivityLifecycleCallbacksListener, OnBackPressedCallbackListener
	{
		private final ActivityOwner mActivityOwner;
		private final ActivityLifecycleOwner mActivityLifecycleOwner;
		private final OnBackPressedOwner mOnBackPressedOwner;
		private final Flow mFlow;
		private final BooleanLocalSetting mGuideCameraComplete;
		private final FaceReconstruction mFaceReconstruction;
		/**
		 * True while the camera preview is taken to be running; it guards against a second
		 * onResume or onPause on the camera view.
		 */
		private boolean mIsInPreView;


		@Inject
		public Presenter(FaceReconstruction faceReconstruction, ActivityOwner activityOwner, @MainScope ActivityLifecycleOwner owner, //
		                 @MainScope OnBackPressedOwner onBackPressedOwner, @MainScope Flow flow, //
		                 @GuideCameraComplete BooleanLocalSetting guideCameraComplete)
		{
			mFaceReconstruction = faceReconstruction;
			mActivityOwner = activityOwner;
			mActivityLifecycleOwner = owner;
			mOnBackPressedOwner = onBackPressedOwner;
			mFlow = flow;
			mGuideCameraComplete = guideCameraComplete;
		}

		/**
		 * Registration here is paired with unregistration in onExitScope, so callbacks reach this
		 * presenter only while its scope is alive.
		 */
		protected void onEnterScope(MortarScope scope)
		{
			super.onEnterScope(scope);
			if (mActivityLifecycleOwner != null)
			{
				mActivityLifecycleOwner.register(this);
			}
			if (mOnBackPressedOwner != null)
			{
				mOnBackPressedOwner.register(this);
			}
		}

		@Override
		protected void onLoadSafely(Bundle savedInstanceState)
		{
			// The face state is reset on every load, so each visit to the camera starts from a
			// fresh reconstruction.
			mFaceReconstruction.resetFace();
			// If onActivityResumed has already started the preview and set the flag, this skips a
			// second onResume.
			if (!mIsInPreView)
			{
				getView().getCameraView().onResume();
				mIsInPreView = true;
			}

			// The overlay keeps showing on each load until completeGuideCamera stores true.
			if (mGuideCameraComplete.isFalse())
			{
				getView().showGuideOverlay();
			}
		}

		@Override
		protected void onExitScope()
		{
			super.onExitScope();
			if (mActivityLifecycleOwner != null)
			{
				mActivityLifecycleOwner.unregister(this);
			}
			if (mOnBackPressedOwner != null)
			{
				mOnBackPressedOwner.unregister(this);
			}

			// If the view is already detached, the preview is not paused here and the flag stays
			// true.
			final CameraContentView view = getView();
			if (mIsInPreView && view != null)
			{
				view.getCameraView().onPause();
				mIsInPreView = false;
			}
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			final CameraContentView view = getView();
			// A resume recreates the camera view instead of resuming it, and it does so only when
			// the preview was stopped, for example by onActivityPause.
			if (view != null && !mIsInPreView)
			{
				view.recreateCameraView();
				mIsInPreView = true;

				if (activity != null)
				{
					final Window window = activity.getWindow();
					if (window != null)
					{
						// Immersive sticky mode is reapplied each time a resume restarts the
						// preview.
						Fullscreen.hideUiBarWithImmersiveSticky(window.getDecorView());
					}
				}
			}
		}

		@Override
		public void onActivityDestroy(Activity activity)
		{
		}

		@Override
		public void onActivityPause(Activity activity)
		{
			// Pausing also hides the progress dialog and clears the flag, so the next resume
			// recreates the camera view.
			final CameraContentView view = getView();
			if (view != null)
			{
				view.hideProgressDialog();
				view.getCameraView().onPause();
				mIsInPreView = false;
			}
		}

		/**
		 * Animations and sounds are stopped before the screen is left so they do not outlive it.
		 */
		public void goBack()
		{
			final CameraContentView view = getView();
			if (view != null)
			{
				view.stopAllAnimations();
				view.stopAllSounds();
			}
			mFlow.goBack();
		}

		/**
		 * This does nothing when the view is detached, because the boolean passed to EditScreen is
		 * read from the view.
		 */
		public void goToEditScreen(Bitmap frameImage)
		{
			final CameraContentView view = getView();
			if (view != null)
			{
				mFlow.goTo(new EditScreen(frameImage, null, view.getIsBoy()));
			}
		}

		public void completeGuideCamera()
		{
			mGuideCameraComplete.set(true);
		}

		/**
		 * The back press is consumed only when the alert dialog is visible; returning false lets
		 * the press go on to other handling.
		 */
		@Override
		public boolean onBackPressed()
		{
			boolean consumed = false;
			final CameraContentView view = getView();
			if (view != null)
			{
				if (view.getAlertDialog().getVisibility() == View.VISIBLE)
				{
					view.getAlertDialog().onBackPressedInDialog();
					consumed = true;
				}
			}
			return consumed;
		}
	}
}
