/*
 * Shows saved faces and styles in a four-column grid that swaps between two adapters, and lets the
 * user pick, import or delete one entry. Mortar injects the fields in the constructor.
 * onFinishInflate binds the child views, registers with the presenter and wires clicks and swipes,
 * and onDetachedFromWindow unregisters and closes the loading dialog. Each adapter keeps its own
 * highlight index, and whenever this view sets one it clears the other; import and delete act on
 * that highlight. Deletion unpins records and removes files on the IO scheduler, then updates the
 * lists on the main thread.
 */
package com.drarevio.emotar.ui.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.data.prefs.StringLocalSetting;
import com.drarevio.emotar.data.rx.OneshotObserver;
import com.drarevio.emotar.ui.HomeImportHead;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.ClickableRecyclerAdapter;
import com.drarevio.emotar.ui.misc.LoadingDialog;
import com.drarevio.emotar.ui.misc.OnSwipeGestureListener;
import com.drarevio.emotar.ui.misc.RecyclerViewOnItemClickListener;
import com.drarevio.emotar.ui.screen.HistoryScreen;
import com.drarevio.emotar.util.ToastNotice;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import mortar.Mortar;

import org.apache.commons.io.FileUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

/**
 * Serves as the single item-click listener for both adapters and tells them apart by identity in
 * onItemClick.
 */
public class HistoryView extends RelativeLayout implements
        RecyclerViewOnItemClickListener {

    /**
     * Filled by Mortar.inject in the constructor through the generated injection adapter; left
     * null in the layout editor.
     */
    @Inject HistoryScreen.Presenter mPresenter;
    @Inject HeadAdapter mHeadAdapter;
    @Inject AvatarAdapter mAvatarAdapter;
    @Inject ActivityOwner mActivityOwner;
    @Inject WindowManager mWindowManager;
    /**
     * Receives the object id of the face chosen for import, written in onImportPress before the
     * presenter is asked to import it.
     */
    @HomeImportHead @Inject StringLocalSetting mImportHeadObjectId;

    /**
     * Bound by ButterKnife in onFinishInflate, so these are null until inflation finishes.
     */
    @InjectView(R.id.item_list) RecyclerView mItemList;
    @InjectView(R.id.load_text) TextView mLoadText;
    @InjectView(R.id.alert_dialog) AlertDialogView mAlertDialog;
    @InjectView(R.id.selector_block) View mSelectorBlock;

    /**
     * Created once per view; showProgressDialog and hideProgressDialog act on it only while the
     * owning activity is alive and not finishing.
     */
    private final ProgressDialog mLoadingDialog;

    public HistoryView(Context context) {
        this(context, null);
    }

    public HistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout editor has no Mortar scope, so injection is skipped there and the @Inject
        // fields stay null.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
        mLoadingDialog = new LoadingDialog(context);
    }

    @OnClick(R.id.history_back) void onBackPress() {
        mPresenter.goBack();
    }

    /**
     * Imports from whichever list has a highlight, checking faces first. For a face, its object id
     * is stored in the import setting before the presenter imports it; a null entry at the
     * highlighted index is skipped.
     */
    @OnClick(R.id.history_import) void onImportPress() {
        if (mHeadAdapter.getHighlightPosition() != -1 && 0 < mHeadAdapter.getItemCount()) {
            Head head = mHeadAdapter.getItem(mHeadAdapter.getHighlightPosition());
            if (head != null) {
                mImportHeadObjectId.set(head.getObjectId());
                mPresenter.importAndGoBack(head);
            }
        } else if (mAvatarAdapter.getHighlightPosition() != -1 && 0 < mAvatarAdapter.getItemCount()) {
            // For a style, the highlighted avatar is handed to the presenter, which replaces the
            // home screen with it.
            mPresenter.replaceToHomeScreen(mAvatarAdapter.getItem(mAvatarAdapter.getHighlightPosition()));
        }
    }

    /**
     * Uses the adapter the list is showing now; when that list is empty no dialog appears.
     */
    @OnClick(R.id.history_delete) void onDeletePress() {
        if (mItemList.getAdapter().getItemCount() == 0) {
            return;
        }
        Resources resources = getResources();
        mAlertDialog.setTitle(resources.getString(R.string.delete_item_title));
        if (mItemList.getAdapter() == mHeadAdapter) {
            mAlertDialog.setMessage(resources.getString(R.string.delete_face));
        } else {
            mAlertDialog.setMessage(resources.getString(R.string.delete_avatar));
        }
        // Deletion runs only from the OK button. deleteItem then chooses what to delete by the
        // highlight, not by the adapter shown.
        mAlertDialog.setPosButton(resources.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItem();
            }
        });
        mAlertDialog.setNegButton(resources.getString(android.R.string.cancel), null);
        mAlertDialog.show();
    }

    @OnClick(R.id.face_text) void onFaceTextClick() {
        if (mItemList.getAdapter() != mHeadAdapter) {
            // clear the style highlight
            mAvatarAdapter.setHighlightPosition(-1);
            // Highlights index 1, not 0, because a tap at index 0 of the face list opens the
            // camera instead of selecting. For example, 3 entries give highlight 1 and a single
            // entry gives -1.
            mHeadAdapter.setHighlightPosition(
                    mHeadAdapter.getItemCount() > 1 ? 1 : -1);
            mItemList.setAdapter(mHeadAdapter);
            mLoadText.setText(R.string.load_previous_face);
            // Slides the selector from the right half back to the left over 500 ms; the half width
            // is integer pixels.
            ObjectAnimator.ofFloat(mSelectorBlock, "translationX",
                    mSelectorBlock.getWidth() / 2, 0)
                    .setDuration(500)
                    .start();
        }
    }

    @OnClick(R.id.style_text) void onStyleTextClick() {
        if (mItemList.getAdapter() != mAvatarAdapter) {
            mHeadAdapter.setHighlightPosition(-1);
            // The style list has no camera entry at index 0, so index 0 is highlighted whenever
            // any style exists.
            mAvatarAdapter.setHighlightPosition(
                    mAvatarAdapter.getItemCount() > 0 ? 0 : -1);
            mItemList.setAdapter(mAvatarAdapter);
            mLoadText.setText(R.string.load_previous_avatar);
            ObjectAnimator.ofFloat(mSelectorBlock, "translationX",
                    0, mSelectorBlock.getWidth() / 2)
                    .setDuration(500)
                    .start();
        }
    }

    @OnLongClick(R.id.history_back) boolean onBackLongClick(View v) {
        // Each long-click shows a label beside its button and returns true, so the long press is
        // consumed and no click follows it.
        ToastNotice.toastAsideView(mWindowManager, v, getResources().getString(R.string.back_to_home));
        return true;
    }

    @OnLongClick(R.id.history_delete) boolean onDeleteLongClick(View v) {
        ToastNotice.toastAsideView(mWindowManager, v, getResources().getString(R.string.btn_delete_item));
        return true;
    }

    @OnLongClick(R.id.history_import) boolean onImportLongClick(View v) {
        ToastNotice.toastAsideView(mWindowManager, v, getResources().getString(R.string.btn_import));
        return true;
    }

    @OnLongClick(R.id.face_text) boolean onFaceTextLongClick(View v) {
        ToastNotice.toastAsideView(mWindowManager, v, getResources().getString(R.string.load_previous_face));
        return true;
    }

    @OnLongClick(R.id.style_text) boolean onStyleTextLongClick(View v) {
        ToastNotice.toastAsideView(mWindowManager, v, getResources().getString(R.string.load_previous_avatar));
        return true;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound before the presenter takes this view, so anything that runs during
        // takeView finds them set.
        ButterKnife.inject(this);
        mPresenter.takeView(this);

        // Setup the item list
        mItemList.setAdapter(mHeadAdapter);
        mItemList.setHasFixedSize(true);
        // Four cells per row. Faces are shown first, which matches the selector starting in the
        // left half.
        mItemList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mItemList.setItemAnimator(new DefaultItemAnimator());

        mHeadAdapter.setOnItemClickListener(this);
        mAvatarAdapter.setOnItemClickListener(this);

        // setup selection animation
        mSelectorBlock.setPivotX(0f);
        // With the pivot at the left edge, halving scaleX makes the selector cover the left half.
        // The translationX animations in the tab handlers then move it between the halves.
        ObjectAnimator.ofFloat(mSelectorBlock, "scaleX", 1f, 0.5f).setDuration(500).start();

        // Swiping right selects faces and swiping left selects styles, just as tapping the tab
        // labels does.
        OnSwipeGestureListener listener = new OnSwipeGestureListener(getContext()) {
            @Override
            public void onSwipeRight() {
                // click the face text;
                onFaceTextClick();
            }

            @Override
            public void onSwipeLeft() {
                // click the style text;
                onStyleTextClick();
            }
        };
        // The listener goes on both the grid and this layout, so swipes register over the items
        // and over the area around them.
        mItemList.setOnTouchListener(listener);
        setOnTouchListener(listener);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the presenter, then closes the dialog so it does not outlive the view's
        // window.
        mPresenter.dropView(this);

        // Release the loading dialog from this view
        mLoadingDialog.dismiss();
    }

    @Override
    @DebugLog
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Both adapters report here, and the adapter reference decides which branch runs.
        if (adapter == mHeadAdapter) {
            // Index 0 of the face list opens the camera and is never highlighted. Tapping the item
            // that is already highlighted changes nothing.
            if (position == 0) {
                mPresenter.goToCameraScreen();
                return;
            } else if (position == mHeadAdapter.getHighlightPosition()) {
                return;
            }
            // Selecting in one list clears the other, so import and delete see a single highlight.
            mHeadAdapter.setHighlightPosition(position);
            mAvatarAdapter.setHighlightPosition(-1);
        } else if (adapter == mAvatarAdapter) {
            if (position == mAvatarAdapter.getHighlightPosition()) {
                return;
            }
            mAvatarAdapter.setHighlightPosition(position);
            mHeadAdapter.setHighlightPosition(-1);
        }
    }

    public HeadAdapter getHeadAdapter() {
        return mHeadAdapter;
    }

    public AvatarAdapter getAvatarAdapter() {
        return mAvatarAdapter;
    }

    /**
     *  load progress bar
     */
    public void showProgressDialog() {
        // Without an activity, or while it is finishing, nothing is shown.
        Activity activity = mActivityOwner.getActivity();
        if (activity != null && !activity.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hideProgressDialog() {
        Activity activity = mActivityOwner.getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Only hides the dialog; it is dismissed later in onDetachedFromWindow.
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.hide();
            }
        }
    }

    public AlertDialogView getAlertDialog() {
        return mAlertDialog;
    }

    /**
     * delete the relative files from local disk and the local datastore
     */
    private void deleteItem() {
        // Faces are checked first. position and head are captured now, so taps that move the
        // highlight during the background work do not change what is deleted or which row is
        // reported removed.
        if (mHeadAdapter.getHighlightPosition() != -1) {
            final int position = mHeadAdapter.getHighlightPosition();
            final Head head = mHeadAdapter.getItem(position);
            // start progress bar
            showProgressDialog();
            // The callable runs on the IO scheduler, and its result or error is delivered on the
            // main thread, where the adapters may be changed.
            Async.fromCallable(new Callable<List<Avatar>>() {
                @Override
                public List<Avatar> call() throws Exception {
                    // Unpin the item from local storage here.
                    head.unpin();

                    // delete snapshot file for head
                    File snapshot = null;
                    // If the Uri or its path is null, new File throws, the catch swallows it and
                    // deleteQuietly gets null and deletes nothing. A missing file therefore never
                    // stops the rest of the deletion.
                    try {
                        snapshot = new File(head.getSnapShotFile().getPath());
                    } catch (Exception e) {

                    } finally {
                        FileUtils.deleteQuietly(snapshot);
                    }

                    // delete binary model file for head
                    File model = null;
                    try {
                        model = new File(head.getModelUri().getPath());
                    } catch (Exception e) {

                    } finally {
                        FileUtils.deleteQuietly(model);
                    }

                    // unpin all related avatars from the local datastore
                    List<Avatar> avatars = Avatar.getQuery()
                            .fromLocalDatastore()
                            .whereEqualTo("head", head)
                            .find();
                    // The matching avatars are unpinned in one call, then each snapshot file is
                    // deleted. The list is returned so the main thread can drop them from the
                    // style list.
                    Avatar.unpinAll(avatars);
                    for (Avatar avatar : avatars) {
                        // delete  files frome local disk
                        Uri avatarSnapshot = avatar.getSnapShotFile();
                        if (avatarSnapshot != null) {
                            new File(avatarSnapshot.getPath()).delete();
                        }
                    }
                    return avatars;
                }
            }, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            // end progress bar
                            hideProgressDialog();
                        }
                    })
                    .subscribe(new OneshotObserver<List<Avatar>>() {
                        @Override
                        public void onError(Throwable throwable) {
                            // On failure the lists stay as they were and only a warning is logged.
                            Timber.w(throwable, "Fail to delete head");
                        }

                        @Override
                        public void onNext(List<Avatar> avatars) {
                            // The lists change here, on the main thread, as the adapters are told.
                            mHeadAdapter.removeWithoutNotify(head);
                            for (Avatar avatar : avatars) {
                                mAvatarAdapter.removeWithoutNotify(avatar);
                            }
                            // The face row is reported by its captured index. The style list is
                            // refreshed whole, because the removed avatars may sit anywhere in it.
                            mHeadAdapter.notifyItemRemoved(position);
                            mAvatarAdapter.notifyDataSetChanged();

                            // Moves the highlight to the previous index but never below 0. For
                            // example, deleting index 3 highlights 2, and deleting index 1
                            // highlights 0.
                            mHeadAdapter.setHighlightPosition(position - 1 > 0 ? position - 1 : 0);
                            mAvatarAdapter.setHighlightPosition(-1);
                            // All items are deleted, go back
                            if (mHeadAdapter.getItemCount() == 1
                                    && mAvatarAdapter.getItemCount() == 0) {
                                mPresenter.goBack();
                            }
                        }
                    });
        } else if (mAvatarAdapter.getHighlightPosition() != -1) {
            // A style follows the same steps: capture the index and avatar, delete on IO, then
            // update on the main thread.
            final int position = mAvatarAdapter.getHighlightPosition();
            final Avatar avatar = mAvatarAdapter.getItem(position);
            showProgressDialog();
            Async.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Unpin the item from local storage here.
                    avatar.unpin();


                    // delete local files
                    File snapshot = null;
                    try {
                        // The snapshot, MP4 and GIF files each use the same null-tolerant pattern,
                        // so an absent Uri skips only that one file.
                        snapshot = new File(avatar.getSnapShotFile().getPath());
                    } catch (Exception e) {

                    } finally {
                        FileUtils.deleteQuietly(snapshot);
                    }

                    // delete local files
                    File mp4 = null;
                    try {
                        mp4 = new File(avatar.getMP4().getPath());
                    } catch (Exception e) {

                    } finally {
                        FileUtils.deleteQuietly(mp4);
                    }

                    // delete local files
                    File gif = null;
                    try {
                        gif = new File(avatar.getGif().getPath());
                    } catch (Exception e) {

                    } finally {
                        FileUtils.deleteQuietly(gif);
                    }
                    return null;
                }
            }, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            // end progress bar
                            hideProgressDialog();
                        }
                    })
                    .subscribe(new OneshotObserver<Void>() {
                        @Override
                        public void onError(Throwable throwable) {
                            Timber.w(throwable, "Fail to delete avatar");
                        }

                        @Override
                        public void onNext(Void none) {
                            // Only this avatar's row is reported removed. The face list is left
                            // alone apart from clearing its highlight.
                            mAvatarAdapter.removeWithoutNotify(avatar);
                            mAvatarAdapter.notifyItemRemoved(position);
                            // For example, deleting index 2 highlights 1, and deleting index 0 or
                            // 1 highlights 0.
                            mAvatarAdapter.setHighlightPosition(position - 1 > 0 ? position - 1 : 0);
                            mHeadAdapter.setHighlightPosition(-1);
                            // The face list keeps its add-face tile, if any, so at most that
                            // and no avatar may be left before going back.
                            if (mHeadAdapter.getItemCount() <= 1 && mAvatarAdapter.getItemCount() == 0) {
                                mPresenter.goBack();
                            }
                        }
                    });
        }
    }

    /** Holder that recycles item view widgets */
    static class ViewHolder extends ClickableRecyclerAdapter.ClickableViewHolder {
        /**
         * overlay carries the selection frame background; image receives the snapshot loaded by
         * Picasso.
         */
        @InjectView(R.id.overlay) ImageView overlay;
        @InjectView(R.id.image) ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binds both ImageViews from the inflated item view, so this has to run before the
            // adapter touches them.
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Adapter for the styles grid. Its highlight starts at -1, meaning none is selected.
     */
    public static class AvatarAdapter extends ClickableRecyclerAdapter<ViewHolder> {
        private final LayoutInflater mInflater;
        private final Picasso mPicasso;
        private final List<Avatar> mAvatars;
        private int mSelectedPosition;

        @Inject
        public AvatarAdapter(LayoutInflater inflater, Picasso picasso) {
            super(null);
            mInflater = inflater;
            mAvatars = Lists.newArrayList();
            mSelectedPosition = -1;
            mPicasso = picasso;
        }

        public Avatar getItem(int position) {
            return mAvatars.get(position);
        }

        public void addWithoutNotify(Avatar item) {
            // Adds and removes lock on the list, whichever thread makes them.
            synchronized (mAvatars) {
                mAvatars.add(item);
            }
        }

        public void clear() {
            synchronized (mAvatars) {
                mAvatars.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Removes by equality and notifies nothing. The caller reports the change, as deleteItem
         * does with notifyItemRemoved or notifyDataSetChanged.
         */
        public void removeWithoutNotify(Object item) {
            synchronized (mAvatars) {
                mAvatars.remove(item);
            }
        }

        /**
         * Both the old and the new index are redrawn, so one row loses the pressed frame and the
         * other gains it.
         */
        public void setHighlightPosition(int position) {
            int oldPosition = mSelectedPosition;
            mSelectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
        }

        public int getHighlightPosition() {
            return mSelectedPosition;
        }

        @Override
        public ViewHolder onCreateClickableViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater
                    .inflate(R.layout.headpool_list_item_sub, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Clears the bitmap before loading, so a recycled holder does not show the previous
            // item's snapshot while Picasso loads.
            holder.image.setImageBitmap(null);
            mPicasso
                    .load(getItem(position).getSnapShotFile())
                    .resizeDimen(R.dimen.headpool_sub_list_item_size, R.dimen.headpool_sub_list_item_size)
                    .centerInside()
                    .into(holder.image);
            // Only the highlighted index gets the pressed frame; every other row gets the normal
            // selector background.
            if (position == mSelectedPosition) {
                holder.overlay
                        .setBackgroundResource(R.drawable.btn_facepool_styleframe_pressed);
            } else {
                holder.overlay
                        .setBackgroundResource(R.drawable.btn_selection_headpool_sub);
            }
        }

        @Override public int getItemCount() {
            return mAvatars.size();
        }
    }

    /**
     * Adapter for the faces grid. Index 0 opens the camera on tap, and a null entry is drawn as
     * the add-face image.
     */
    public static class HeadAdapter extends ClickableRecyclerAdapter<ViewHolder> {
        private final LayoutInflater mInflater;
        private final List<Head> mHeads;
        private int mSelectedPosition;
        Picasso mPicasso;

        @Inject
        public HeadAdapter(LayoutInflater inflater, Picasso picasso) {
            super(null);
            mInflater = inflater;
            mHeads = Lists.newArrayList();
            // Starts at index 1, the first index a tap can highlight, since a tap at index 0 opens
            // the camera.
            mSelectedPosition = 1;
            mPicasso = picasso;
        }

        public void addWithoutNotify(Head item) {
            synchronized (mHeads) {
                mHeads.add(item);
            }
        }

        public void clear() {
            synchronized (mHeads) {
                mHeads.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Removes by equality without notifying; deleteItem reports the removed row afterwards.
         */
        public void removeWithoutNotify(Object item) {
            synchronized (mHeads) {
                mHeads.remove(item);
            }
        }

        /**
         * May return null, and onBindViewHolder draws a null entry as the add-face image.
         */
        public final Head getItem(int position) {
            return mHeads.get(position);
        }

        public void setHighlightPosition(int position) {
            int oldPosition = mSelectedPosition;
            mSelectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
        }

        public int getHighlightPosition() {
            return mSelectedPosition;
        }

        @Override
        public ViewHolder onCreateClickableViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater
                    .inflate(R.layout.headpool_list_item_main, parent, false));
        }

        @Override
        @DebugLog
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.image.setImageBitmap(null);
            // A null entry shows the add-face image with its overlay hidden. Any other entry shows
            // its snapshot and a frame chosen by the highlight.
            if (getItem(position) == null) {
                holder.overlay.setVisibility(GONE);
                holder.image.setImageResource(R.drawable.btn_facepool_add_face);
            } else {
                holder.overlay.setVisibility(VISIBLE);
                mPicasso
                        .load(getItem(position).getSnapShotFile())
                        .resizeDimen(R.dimen.headpool_main_list_item_size, R.dimen.headpool_main_list_item_size)
                        .centerInside()
                        .into(holder.image);
                if (position == mSelectedPosition) {
                    holder.overlay
                            .setBackgroundResource(R.drawable.btn_facepool_faceframe_pressed);
                } else {
                    holder.overlay
                            .setBackgroundResource(R.drawable.btn_selection_headpool_main);
                }
            }
        }

        /**
         * Null entries count too, so the add-face entry takes a grid cell and the face list can
         * hold one entry with no saved face.
         */
        @Override public int getItemCount() {
            return mHeads.size();
        }
    }

}
