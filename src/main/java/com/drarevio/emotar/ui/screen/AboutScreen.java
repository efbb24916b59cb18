/*
 * Declares a stateless Flow screen for the about page. Its Dagger module adds only AboutView
 * injection to the main graph, and its presenter pops back to the previous screen.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Parcelable;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.view.AboutView;
import com.drarevio.emotar.util.ObjectUtils;

import flow.Flow;
import flow.Layout;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;

@Layout(R.layout.about_screen)
public class AboutScreen extends ParcelableScreen implements Blueprint {
    public static final Parcelable.Creator<AboutScreen> CREATOR = zeroArgsScreenCreator(AboutScreen.class);

    @Override
    public String getMortarScopeName() {
        // The class name is the scope name, so every AboutScreen instance maps to the same Mortar
        // scope.
        return ObjectUtils.getClass(this).getName();
    }

    @Override
    public Object getDaggerModule() {
        return new Module();
    }

    /**
     * Empty and marked incomplete because the presenter's Flow comes from Main.Module.
     */
    @dagger.Module(
            addsTo = Main.Module.class,
            injects = AboutView.class,
            complete = false
    )
    static class Module {
    }

    @Singleton
    public static class Presenter extends BasePresenter<AboutView> {
        private final Flow mFlow;

        @Inject
        public Presenter(@MainScope Flow flow) {
            mFlow = flow;
        }

        public void goBack() {
            mFlow.goBack();
        }
    }
}
