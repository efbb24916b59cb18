/*
 * Declares a stateless first-run screen whose module only adds OobeView injection to the main
 * graph. Its presenter writes the @OobeComplete flag and hands the flow over to the splash screen.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Parcelable;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.ui.OobeComplete;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.view.OobeView;
import com.drarevio.emotar.util.ObjectUtils;

import flow.Flow;
import flow.Layout;

import hugo.weaving.DebugLog;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;

/**
 * First run: one button marks the first run complete and goes back to the splash.
 */
@Layout(R.layout.oobe_screen)
public class OobeScreen extends ParcelableScreen implements Blueprint {
    public static final Parcelable.Creator<OobeScreen> CREATOR = zeroArgsScreenCreator(OobeScreen.class);

    @Override
    public String getMortarScopeName() {
        // The class name is the scope name, so all instances share one Mortar scope.
        return ObjectUtils.getClass(this).getName();
    }

    @Override
    public Object getDaggerModule() {
        return new Module();
    }

    @dagger.Module(
            addsTo = Main.Module.class,
            injects = OobeView.class,
            complete = false
    )
    static class Module {
    }

    @Singleton
    public static class Presenter extends BasePresenter<OobeView> {
        private final Flow mFlow;
        private final BooleanLocalSetting mOobeComplete;

        @Inject
        public Presenter(@MainScope Flow flow, @OobeComplete BooleanLocalSetting oobeComplete) {
            mFlow = flow;
            mOobeComplete = oobeComplete;
        }

        @DebugLog
        public void complete() {
            // The flag is stored before navigating, so it is already set when the splash screen is
            // created.
            mOobeComplete.set(true);
            // Uses replaceTo instead of goTo, so the splash takes this screen's place rather than
            // being pushed above it.
            mFlow.replaceTo(new SplashScreen());
        }
    }
}
