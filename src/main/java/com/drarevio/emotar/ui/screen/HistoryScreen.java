/*
 * Shows the saved heads and avatars read from the Parse local datastore, newest first by
 * update_time. onLoadSafely shows a progress dialog and starts two background queries, and their
 * callbacks fill the HistoryView adapters. Picking a head or an avatar stamps it with the current
 * time and pins it, so it sorts first next time. The app then goes back after a head, or replaces
 * the stack with HomeScreen carrying the avatar's id. The presenter receives back presses only
 * between scope entry and exit.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.ui.android.OnBackPressedCallbackListener;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.view.HistoryView;
import com.drarevio.emotar.ui.view.RendererView;
import com.drarevio.emotar.util.ObjectUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import flow.Flow;
import flow.Layout;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;
import mortar.MortarScope;

@Layout(R.layout.history_screen)
public class HistoryScreen extends ParcelableScreen implements Blueprint
{
	public static final Parcelable.Creator<HistoryScreen> CREATOR = zeroArgsScreenCreator(HistoryScreen.class);

	@Override
	public String getMortarScopeName()
	{
		return ObjectUtils.getClass(this).getName();
	}

	@Override
	public Object getDaggerModule()
	{
		return new Module();
	}

	/**
	 * Both views used by this screen are injected from this module, which takes its remaining
	 * bindings from Main.Module.
	 */
	@dagger.Module(
		complete = false, injects = {
			HistoryView.class,
			RendererView.class},
		addsTo = Main.Module.class)
	static class Module
	{
	}

	@Singleton
	public static class Presenter extends BasePresenter<HistoryView>
		implements OnBackPressedCallbackListener
	{
		private final Flow mFlow;
		private final OnBackPressedOwner mOnBackPressedOwner;

		@Inject
		public Presenter(@MainScope Flow flow, @MainScope OnBackPressedOwner onBackPressedOwner)
		{
			mFlow = flow;
			mOnBackPressedOwner = onBackPressedOwner;
		}

		@Override
		protected void onEnterScope(MortarScope scope)
		{
			super.onEnterScope(scope);
			if (mOnBackPressedOwner != null)
			{
				mOnBackPressedOwner.register(this);
			}
		}

		@Override
		protected void onLoadSafely(Bundle savedInstanceState)
		{
			// Both queries run in parallel. The heads callback hides the dialog only on error or
			// an empty result, so on success the hiding is left to the avatars callback.
			getView().showProgressDialog();
			queryAllHeads();
			queryAllAvatars();
		}

		@Override
		protected void onExitScope()
		{
			super.onExitScope();
			if (mOnBackPressedOwner != null)
			{
				mOnBackPressedOwner.unregister(this);
			}
		}

		@Override
		public boolean onBackPressed()
		{
			// The back press counts as handled whenever a view exists: either the visible dialog
			// takes it or the app navigates home.
			boolean consumed = true;
			final HistoryView view = getView();
			if (view == null)
			{
				consumed = false;
			}
			else if (view.getAlertDialog().getVisibility() == View.VISIBLE)
			{
				view.getAlertDialog().onBackPressedInDialog();
			}
			else
			{
				goBack();
			}
			return consumed;
		}

		public void goBack()
		{
			// The history is replaced with HomeScreen instead of popping back, and a null id is
			// passed.
			mFlow.replaceTo(new HomeScreen(null));
		}

		public void importAndGoBack(final Head head)
		{
			final HistoryView view = getView();
			if (view != null)
			{
				view.showProgressDialog();

				// Setting update_time to now moves this head to the front of the descending query
				// on the next load.
				long timeStamp = System.currentTimeMillis();
				head.setUpdateTime(timeStamp);
				// The callback ignores e, so the app navigates back even if pinning failed.
				head.pinInBackground(new SaveCallback()
				{
					@Override
					public void done(ParseException e)
					{
						// The view is read again because the screen may have been detached while
						// the pin ran.
						final HistoryView view = getView();
						if (view != null)
						{
							view.hideProgressDialog();
							mFlow.goBack();
						}
					}
				});
			}
		}

		public void goToCameraScreen()
		{
			mFlow.goTo(new CameraScreen());
		}

		public void replaceToHomeScreen(final Avatar avatar)
		{
			final HistoryView view = getView();
			if (view != null)
			{
				view.showProgressDialog();

				long timeStamp = System.currentTimeMillis();
				avatar.setUpdateTime(timeStamp);
				// The head gets the same timestamp, so this avatar and its head both sort first.
				avatar.getHead().setUpdateTime(timeStamp);
				avatar.pinInBackground(new SaveCallback()
				{
					@Override
					public void done(ParseException e)
					{
						final HistoryView view = getView();
						if (view != null)
						{
							view.hideProgressDialog();
							// HomeScreen receives the pinned avatar's object id.
							mFlow.replaceTo(new HomeScreen(avatar.getObjectId()));
						}
					}
				});
			}
		}

		private void queryAllHeads()
		{
			final HistoryView view = getView();
			if (view != null)
			{
				final ParseQuery<Head> query = Head.getQuery();
				// Only locally pinned objects are read, sorted newest first by update_time.
				query.fromLocalDatastore().orderByDescending("update_time").findInBackground(new FindCallback<Head>()
				{
					@Override
					public void done(List<Head> results, ParseException e)
					{
						final HistoryView view = getView();
						if (view != null)
						{
							// On an error or an empty result the previous adapter contents are
							// kept and only the dialog is hidden.
							if (e != null)
							{
								view.hideProgressDialog();
							}
							else if (results != null && results.size() != 0)
							{
								final HistoryView.HeadAdapter headAdapter = view.getHeadAdapter();
								headAdapter.clear();

								// A null entry takes position 0 ahead of the heads; for example,
								// three results give four items.
								headAdapter.addWithoutNotify(null);
								for (Head head : results)
								{
									headAdapter.addWithoutNotify(head);
								}
								// A single notify is sent after the batch of silent adds.
								headAdapter.notifyDataSetChanged();
							}
							else
							{
								view.hideProgressDialog();
							}
						}
					}
				});
			}
		}

		private void queryAllAvatars()
		{
			final HistoryView view = getView();
			if (view != null)
			{
				final ParseQuery<Avatar> query = Avatar.getQuery();
				query.fromLocalDatastore().orderByDescending("update_time").findInBackground(new FindCallback<Avatar>()
				{
					@Override
					public void done(List<Avatar> results, ParseException e)
					{
						final HistoryView view = getView();
						if (view != null)
						{
							if (e != null)
							{
								view.hideProgressDialog();
							}
							else if (results != null && results.size() != 0)
							{
								// The avatar list is cleared and refilled in query order, then the
								// dialog shown at load is hidden.
								view.getAvatarAdapter().clear();
								for (Avatar avatar : results)
								{
									view.getAvatarAdapter().addWithoutNotify(avatar);
								}
								view.getAvatarAdapter().notifyDataSetChanged();
								view.hideProgressDialog();
							}
							else
							{
								view.hideProgressDialog();
							}
						}
					}
				});
			}
		}
	}
}
