/*
 * Hosts every screen in one FrameLayout. The activity scope is a child of the application scope,
 * looked up again by class name so that it and its BundleServiceRunner survive recreation; it is
 * destroyed only when the activity finishes. Each screen scope is a child of the activity scope,
 * and its object graph adds the screen's module. The injected Flow reaches go only through
 * ActivityOwner, so onCreate registers the activity before it asks the flow to show the current
 * screen.
 */
package com.drarevio.emotar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.drarevio.emotar.ui.android.ActivityLifecycleOwner;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnActivityResultOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.util.BDILogs;

import dagger.ObjectGraph;

import flow.Backstack;
import flow.Flow;
import flow.Layouts;

import hugo.weaving.DebugLog;

import javax.inject.Inject;

import mortar.Blueprint;
import mortar.Mortar;
import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import timber.log.Timber;

/**
 * The one activity. It shows the flow's current screen in its own Mortar scope, built from the
 * screen's Blueprint, and hands back presses, results and lifecycle calls to the owners.
 */
public class MainActivity extends Activity implements Flow.Listener {
    @Inject @MainScope Flow mFlow;
    @Inject @MainScope OnBackPressedOwner mOnBackPressedOwner;
    @Inject @MainScope OnActivityResultOwner mOnActivityResultOwner;
    @Inject @MainScope ActivityLifecycleOwner mActivityLifecycleOwner;
    @Inject ActivityOwner mActivityOwner;
    @Inject BDILogs mLogs;

    /**
     * Its services answer getSystemService, and Mortar.inject depends on that.
     */
    private MortarScope mActivityScope;
    private MortarScope mScreenScope;
    FrameLayout mContainer;

    @Override
    public Object getSystemService(String name) {
        if (mActivityScope != null && mActivityScope.hasService(name)) {
            return mActivityScope.getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves through EmotarApplication.getSystemService, which returns the root scope.
        MortarScope appScope = MortarScope.getScope(getApplication());
        String name = getClass().getName();
        mActivityScope = appScope.findChild(name);
        if (mActivityScope == null) {
            mActivityScope = appScope.buildChild()
                    .withService(Mortar.OBJECT_GRAPH, appScope.<ObjectGraph>getService(Mortar.OBJECT_GRAPH))
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .build(name);
        }
        // Needs mActivityScope to be set first, because injection looks up the object graph
        // through this activity's getSystemService.
        Mortar.inject(this, this);
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        // This must come before the flow call below, since the flow's listener reaches go only
        // through the current activity.
        mActivityOwner.setActivity(this);
        mLogs.setTracker(this);

        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        // Shown through the flow, so that a screen which moves on while it loads is queued.
        mFlow.forward(mFlow.getBackstack());
    }

    /**
     * Shows the new current screen. The old screen's scope goes first, while its presenters still
     * have their view to stop, then the view; the new screen always gets a new scope, since a
     * screen's module carries its arguments.
     */
    @Override
    @DebugLog
    public void go(Backstack nextBackstack, Flow.Direction direction, Flow.Callback callback) {
        Object screen = nextBackstack.current().getScreen();
        Blueprint blueprint = (Blueprint) screen;
        if (mScreenScope != null) {
            mLogs.screenStop(mScreenScope.getName());
            mScreenScope.destroy();
        }
        mContainer.removeAllViews();
        // The screen graph extends the activity graph, so screen objects can inject anything
        // Main.Module provides.
        ObjectGraph graph = mActivityScope.<ObjectGraph>getService(Mortar.OBJECT_GRAPH)
                .plus(blueprint.getDaggerModule());
        mScreenScope = mActivityScope.buildChild()
                .withService(Mortar.OBJECT_GRAPH, graph)
                .build(blueprint.getMortarScopeName());
        Timber.i("show %s", screen);
        // The view's context belongs to the screen scope, so the views inject from the screen's
        // graph.
        View view = Layouts.createView(mScreenScope.createContext(this), screen);
        mContainer.addView(view);
        mLogs.screenStart(mScreenScope.getName());
        // Tells the flow that this change is done, so that a queued change can run.
        callback.onComplete();
    }

    @Override
    public void onBackPressed() {
        // A consuming listener ends the press here. Otherwise the flow pops a screen, and only
        // when one screen is left does the default handling run.
        if (!mOnBackPressedOwner.onBackPressed() && !mFlow.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mOnActivityResultOwner.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets scoped presenters save state into the bundle that onCreate later hands back to the
        // runner.
        BundleServiceRunner.getBundleServiceRunner(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityLifecycleOwner.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        mActivityLifecycleOwner.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mActivityLifecycleOwner.onActivityDestroy(this);
        // go builds a new screen scope whenever the flow shows a screen again, so this one is
        // always dropped.
        if (mScreenScope != null) {
            mLogs.screenStop(mScreenScope.getName());
            mScreenScope.destroy();
            mScreenScope = null;
        }
        mContainer.removeAllViews();
        // On a configuration change the activity scope stays under the application scope, where
        // the next instance finds it.
        if (isFinishing()) {
            mActivityScope.destroy();
        }
        // The reference is cleared only when it still points here, so a newer activity that
        // already registered is kept.
        if (mActivityOwner.getActivity() == this) {
            mActivityOwner.setActivity(null);
        }
        super.onDestroy();
    }
}
