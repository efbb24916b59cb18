/*
 * Handles sharing on top of BaseSharePresenter in two ways. With couplets, it renders a video
 * through createVideoWithCouplets and shares that one file. Without couplets, it polls mIsReady
 * every 500 ms on the io scheduler for up to 90 seconds and then shares mFiles. Both paths deliver
 * results on the main thread and run postAction when the subscription ends. handleShare logs the
 * event and hands the files, subject and caption to Intents.share for the chosen target.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.view.ShareView;
import com.drarevio.emotar.util.BDILogs;
import com.drarevio.emotar.util.BitmapStore;
import com.drarevio.emotar.util.Intents;
import com.drarevio.emotar.util.Intents.SourceType;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.squareup.phrase.Phrase;

import flow.Flow;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SharePresenter extends ShareScreen.BaseSharePresenter
{
	private final ActivityOwner mActivityOwner;
	private final BDILogs mLogger;

	@Inject
	public SharePresenter(Application app, @MainScope Flow flow, @MainScope OnBackPressedOwner onBackPressedOwner, //
	                      FaceReconstruction faceReconstruction, //
	                      @ObjectId String id, //
	                      ActivityOwner activityOwner, //
	                      RendererPresenter rendererPresenter, //
	                      BitmapStore bitmapStore, //
	                      BDILogs logger)
	{
		// Most dependencies go to the base class; the activity owner and the logger are kept here
		// for handleShare.
		super(app, flow, onBackPressedOwner, faceReconstruction, id, rendererPresenter, bitmapStore);
		mActivityOwner = activityOwner;
		mLogger = logger;
	}

	public void share(final SourceType sourceType, final Action0 postAction, Bitmap couplets)
	{
		final ShareView view = getView();
		if (view != null)
		{
			// The processing indicator is always shown here, unlike the other share method, which
			// shows it only when not ready.
			view.startFaceProcessing();
			// The target animation type comes from the source type.
			createVideoWithCouplets(sourceType.getTargetAnimationType(), couplets) //
				.observeOn(AndroidSchedulers.mainThread()) //
				.doOnUnsubscribe(postAction) //
				.subscribe(new Subscriber<Uri>()
				{
					@Override
					public void onCompleted()
					{
					}

					@Override
					public void onError(Throwable e)
					{
						Timber.d(e, "Failed to share animation with couplets.");
						unsubscribe();
					}

					@Override
					public void onNext(Uri uri)
					{
						// Unsubscribing first means only the first Uri is shared and postAction
						// runs before the share intent.
						unsubscribe();
						Activity activity = mActivityOwner.getActivity();
						if (activity != null)
						{
							// The first slot holds the rendered video's file and the second is
							// left null.
							File[] files = new File[2];
							files[0] = new File(uri.getPath());
							files[1] = null;
							handleShare(sourceType, activity, files);
						}
					}
				});
		}
	}

	public void share(final SourceType sourceType, final Action0 postAction)
	{
		final ShareView view = getView();
		if (view != null)
		{
			// The indicator is skipped when the base class already reports ready.
			if (!mIsReady.get())
			{
				view.startFaceProcessing();
			}

			// The timer emits 0, 1, 2, ... every 500 ms starting at once, and the filter passes a
			// tick only after mIsReady turns true; for example, if ready at 1.2 s, tick 3 at 1.5 s
			// passes.
			Observable.timer(0, 500, TimeUnit.MILLISECONDS, Schedulers.io()) //
				.filter(new Func1<Long, Boolean>()
				{
					@Override
					public Boolean call(Long aLong)
					{
						return mIsReady.get();
					}
				}) //
				.timeout(90, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread()) //
				.doOnUnsubscribe(postAction) //
				.subscribe(new Subscriber<Long>()
				{
					@Override
					public void onCompleted()
					{
					}

					@Override
					public void onError(Throwable e)
					{
						Timber.d(e, "Failed to share animation.");
						unsubscribe();
					}

					@Override
					public void onNext(Long aLong)
					{
						// Unsubscribing after the first ready tick stops the timer, so the share
						// runs once.
						unsubscribe();
						Activity activity = mActivityOwner.getActivity();
						if (activity != null)
						{
							handleShare(sourceType, activity, mFiles);
						}
					}
				});
		}
	}

	private void handleShare(SourceType sourceType, Activity activity, File[] files)
	{
		// The event records the emoticon name and the source type's int value.
		mLogger.event("ui", "share", getSharingEmoticonName(), sourceType.getIntValue());
		String subject = activity.getString(R.string.application_name);
		// The caption's app_name placeholder is filled with the application name, which also
		// serves as the subject.
		String caption = Phrase.from(activity, R.string.caption).put("app_name", subject).format().toString();
		Timber.d("Start to share with subject: %s, caption: %s", subject, caption);
		// WECHAT, QQ and GALLERY pass their own type, and every other source is shared as OTHERS.
		switch (sourceType)
		{
			case WECHAT:
				Intents.share(activity, files, subject, caption, SourceType.WECHAT);
				break;
			case QQ:
				Intents.share(activity, files, subject, caption, SourceType.QQ);
				break;
			case GALLERY:
				Intents.share(activity, files, subject, caption, SourceType.GALLERY);
				break;
			default:
				Intents.share(activity, files, subject, caption, SourceType.OTHERS);
				break;
		}
	}
}
