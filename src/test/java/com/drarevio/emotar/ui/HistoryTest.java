/*
 * Drives the history screen under Robolectric. open() launches to Home through Host, then pins two
 * heads and three styles whose files sit in the app's files dir. It gives each a fixed update time
 * so the newest-first order can be predicted, then clicks into history and waits for both
 * adapters. The tests then check the order and highlight of the head and style lists, which share
 * one RecyclerView that a horizontal fling switches between. They also check importing a head or
 * style back into Home, and deleting with the spinner and background file removal. Every test
 * calls open() first, since it sets all the fields the helpers read.
 */
package com.drarevio.emotar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.screen.HistoryScreen;
import com.drarevio.emotar.ui.screen.HomeScreen;
import com.drarevio.emotar.ui.view.HistoryView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mActivity;
    private HistoryView mView;
    // The bundled head and a newer one of the user's; the first style is on the bundled head,
    // the other two on the user's, each newer than the one before.
    private Head mBundled;
    private Head mMine;
    /**
     * Index i holds the style with id "style" + i and update time 3000 + i, so index 2 is the
     * newest and is listed first.
     */
    private Avatar[] mAvatars = new Avatar[3];

    /**
     * Launches to Home, then stores the fixtures. Update times 2000 and 1000 put mMine before
     * mBundled, and 3002, 3001 and 3000 order the styles.
     */
    private void open() throws Exception {
        mActivity = Host.launchToHome(mApp).get();
        // The first head in the local datastore after launch is the one the tests call bundled; it
        // is pinned again with its new update time.
        mBundled = Head.getQuery().fromLocalDatastore().getFirst();
        mBundled.setUpdateTime(1000);
        mBundled.pin();
        mMine = new Head();
        // Each fixture file is actually written, so the delete test can later check that it is
        // gone from disk.
        mMine.setModelUri(Uri.fromFile(file("mine.head")));
        mMine.setSnapShotFile(Uri.fromFile(file("mine.png")));
        mMine.setUpdateTime(2000);
        mMine.pin();
        for (int i = 0; i < 3; i++) {
            Avatar avatar = new Avatar();
            avatar.setObjectId("style" + i);
            avatar.put("head", i == 0 ? mBundled : mMine);
            // The snapshot is stored under the "snapshot" key as a string, while the MP4 and GIF
            // go through their setters.
            avatar.put("snapshot", Uri.fromFile(file(i + ".png")).toString());
            avatar.setMP4(Uri.fromFile(file(i + ".mp4")));
            avatar.setGif(Uri.fromFile(file(i + ".gif")));
            avatar.setUpdateTime(3000 + i);
            avatar.pin();
            mAvatars[i] = avatar;
        }
        history();
    }

    /**
     * Opens history from Home and takes the container's first child as its view. The cast fails if
     * another screen is shown. The head count of 3 is the null item plus the two heads.
     */
    private void history() throws Exception {
        Host.click(mActivity.findViewById(R.id.home_history));
        mView = (HistoryView) mActivity.mContainer.getChildAt(0);
        assertTrue(Host.runUntil(mApp, () -> mView.getHeadAdapter().getItemCount() == 3
                && mView.getAvatarAdapter().getItemCount() == 3));
    }

    /**
     * Writes the name as the file's content, replacing any earlier file, so each file exists and
     * is not empty.
     */
    private File file(String name) throws Exception {
        File file = new File(mApp.getFilesDir(), name);
        FileUtils.writeStringToFile(file, name);
        return file;
    }

    /**
     * The one list on the screen; its adapter is either the head or the style adapter, whichever
     * is showing.
     */
    private RecyclerView list() {
        return mActivity.findViewById(R.id.item_list);
    }

    /**
     * A horizontal gesture at y = 300 over 20 ms: down, a move to the midpoint, then up. A fromX
     * larger than toX swipes leftward.
     */
    private void fling(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, 300, 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void facesAndStylesAreListedNewestFirstAndAFlingSwitchesWithOneHighlight()
            throws Exception {
        open();
        HistoryView.HeadAdapter heads = mView.getHeadAdapter();
        assertSame(heads, list().getAdapter());
        assertEquals(3, heads.getItemCount());
        // Position 0 holds no head, and its overlay stays hidden; the real heads start at position
        // 1.
        assertNull(heads.getItem(0));
        assertEquals(View.GONE, list().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.overlay).getVisibility());
        assertSame(mMine, heads.getItem(1));
        assertSame(mBundled, heads.getItem(2));
        // The newest head, mMine at position 1, starts highlighted.
        assertEquals(1, heads.getHighlightPosition());

        // A leftward swipe from 600 to 100 swaps the list to the styles.
        fling(600, 100);
        HistoryView.AvatarAdapter avatars = mView.getAvatarAdapter();
        assertSame(avatars, list().getAdapter());
        for (int i = 0; i < 3; i++) {
            // Newest first: i = 0 gives mAvatars[2] (3002), and i = 2 gives mAvatars[0] (3000).
            assertSame(mAvatars[2 - i], avatars.getItem(i));
        }
        assertEquals(0, avatars.getHighlightPosition());
        // -1 means no highlight; only the list on screen keeps one.
        assertEquals(-1, heads.getHighlightPosition());

        fling(100, 600);
        assertSame(heads, list().getAdapter());
        // Swiping back restores the head highlight at 1, not at 0.
        assertEquals(1, heads.getHighlightPosition());
        assertEquals(-1, avatars.getHighlightPosition());
    }

    @Test
    public void importStoresAndStampsTheFaceAndHomeShowsIt() throws Exception {
        open();
        // Home takes the stored id in the background, so the stores are watched as they happen.
        List<String> stored = new ArrayList<>();
        // Registered before the import, so the first value in stored is the first preference write
        // made after the click.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        SharedPreferences.OnSharedPreferenceChangeListener watcher =
                (changed, key) -> stored.add(changed.getString(key, null));
        prefs.registerOnSharedPreferenceChangeListener(watcher);
        // Position 2 is mBundled, the older head.
        Host.click(list().findViewHolderForAdapterPosition(2).itemView);
        Host.click(mActivity.findViewById(R.id.history_import));
        // Home removes the key once it has taken it (checked at the end), so reading prefs
        // afterwards could miss this write.
        assertEquals(mBundled.getObjectId(), stored.get(0));
        assertTrue(Host.runUntil(mApp, () -> Host.screen(mActivity) instanceof HomeScreen));
        // Importing gives the bundled head the newest update_time, so it sorts first in descending
        // order.
        assertSame(mBundled, Head.getQuery().fromLocalDatastore()
                .orderByDescending("update_time").getFirst());
        assertTrue(Host.runUntil(mApp, () -> showsModelOf(mBundled)));
        // Home took the imported head.
        assertFalse(prefs.contains("home_import_head"));
    }

    @Test
    public void loadingAStyleOpensHomeWithItAndAFaceImportedThereShowsWithoutShare()
            throws Exception {
        open();
        // Switches the list to the styles, where position 1 is mAvatars[1] (3001), a style on
        // mMine.
        Host.click(mActivity.findViewById(R.id.style_text));
        Host.click(list().findViewHolderForAdapterPosition(1).itemView);
        Host.click(mActivity.findViewById(R.id.history_import));
        assertTrue(Host.runUntil(mApp, () -> Host.screen(mActivity) instanceof HomeScreen));
        // Home keeps the loaded style's id in its private mObjectId.
        assertEquals(mAvatars[1].getObjectId(), Host.field(Host.screen(mActivity), "mObjectId"));
        assertTrue(Host.runUntil(mApp, () -> showsModelOf(mMine)));
        // With a style loaded, Share is enabled.
        assertTrue(mActivity.findViewById(R.id.home_share).isEnabled());

        history();
        // Back in history on the heads list, position 2 is again mBundled.
        Host.click(list().findViewHolderForAdapterPosition(2).itemView);
        Host.click(mActivity.findViewById(R.id.history_import));
        assertTrue(Host.runUntil(mApp, () -> Host.screen(mActivity) instanceof HomeScreen
                && showsModelOf(mBundled)));
        // Importing a face keeps the style id Home already held, yet Share is now disabled.
        assertEquals(mAvatars[1].getObjectId(), Host.field(Host.screen(mActivity), "mObjectId"));
        assertFalse(mActivity.findViewById(R.id.home_share).isEnabled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).contains("home_import_head"));
    }

    /**
     * True only when the engine's shadow holds a mFaceModel equal to the head's model path string;
     * before any model is set this is false.
     */
    private boolean showsModelOf(Head head) throws Exception {
        return head.getModelUri().getPath().equals(
                Host.field(Shadow.extract(Host.engine(mActivity)), "mFaceModel"));
    }

    @Test
    public void deletingAFaceTakesItsStylesAndDeletingAStyleTakesItsFiles() throws Exception {
        open();
        HistoryView.HeadAdapter heads = mView.getHeadAdapter();
        HistoryView.AvatarAdapter avatars = mView.getAvatarAdapter();
        // A style with no snapshot goes with its face all the same.
        mAvatars[2].remove("snapshot");
        // Pinned again, so the stored style also lacks the snapshot before the delete runs.
        mAvatars[2].pin();
        // The highlighted head is mMine, so this deletes it together with styles 1 and 2. "1.png"
        // is waited on as the last file to go.
        confirmDelete("1.png");
        // With mMine gone, mBundled moves up to position 1.
        assertSame(mBundled, heads.getItem(1));
        // Only style0, on the bundled head, is left in the style list.
        assertEquals(1, avatars.getItemCount());
        assertEquals(1, Head.getQuery().fromLocalDatastore().count());
        assertEquals(1, Avatar.getQuery().fromLocalDatastore().count());
        // The deleted head's model and snapshot files are gone, along with its style's snapshot.
        for (String name : new String[]{"mine.head", "mine.png", "1.png"}) {
            assertFalse(name, new File(mApp.getFilesDir(), name).exists());
        }

        // Switches to the styles, where style0 alone sits at the highlighted position 0.
        Host.click(mActivity.findViewById(R.id.style_text));
        confirmDelete("0.gif");
        assertEquals(0, avatars.getItemCount());
        assertEquals(0, Avatar.getQuery().fromLocalDatastore().count());
        for (String name : new String[]{"0.png", "0.mp4", "0.gif"}) {
            assertFalse(name, new File(mApp.getFilesDir(), name).exists());
        }
        // The screen stays on history even with no styles left.
        assertTrue(Host.screen(mActivity) instanceof HistoryScreen);
    }

    /**
     * Confirms the delete and waits for it. The shown list changes only as its adapter is told,
     * on the main thread: not yet when the work off that thread has deleted the last file.
     */
    private void confirmDelete(String lastFile) throws Exception {
        Host.click(mActivity.findViewById(R.id.history_delete));
        AlertDialogView dialog = mActivity.findViewById(R.id.alert_dialog);
        // The confirm alert must be showing before its button is clicked.
        assertEquals(View.VISIBLE, dialog.getVisibility());
        ((ViewGroup) dialog.getChildAt(2)).getChildAt(1).performClick();
        // The spinner shows until the files are gone.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The count before the background delete finishes.
        int shown = list().getAdapter().getItemCount();
        File last = new File(mApp.getFilesDir(), lastFile);
        // Real sleeps of 20 ms for up to 20 s, without turning the main looper, so the adapter
        // updates stay queued.
        for (long end = System.currentTimeMillis() + 20000;
                last.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Unchanged, because nothing has run on the main thread since the click.
        assertEquals(shown, list().getAdapter().getItemCount());
        // runUntil turns the looper, which delivers the adapter updates and closes the spinner.
        assertTrue(Host.runUntil(mApp, () -> !ShadowDialog.getLatestDialog().isShowing()));
    }
}
