/*
 * Supplies the injection binding that fills HistoryView's six @Inject fields. attach looks up one
 * binding per field by its key string. getDependencies reports those bindings so the linker
 * resolves them first. injectMembers then copies each binding's value into the matching field.
 * attach has to run before injectMembers, since every binding field is null until attach sets it.
 */
package com.drarevio.emotar.ui.view;

import android.view.WindowManager;

import com.drarevio.emotar.data.prefs.StringLocalSetting;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.screen.HistoryScreen;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HistoryView$$InjectAdapter extends Binding<HistoryView> implements MembersInjector<HistoryView> {

    /**
     * Each of these holds the binding for the HistoryView field of the same name; attach sets them
     * and injectMembers reads them.
     */
    private Binding<HistoryScreen.Presenter> mPresenter;
    private Binding<HistoryView.HeadAdapter> mHeadAdapter;
    private Binding<HistoryView.AvatarAdapter> mAvatarAdapter;
    private Binding<ActivityOwner> mActivityOwner;
    private Binding<WindowManager> mWindowManager;
    private Binding<StringLocalSetting> mImportHeadObjectId;

    public HistoryView$$InjectAdapter() {
        // Only a members key is given: this binding injects fields and never constructs a
        // HistoryView.
        super(null, "members/com.drarevio.emotar.ui.view.HistoryView", NOT_SINGLETON,
                HistoryView.class);
    }

    @Override public void attach(Linker linker) {
        mPresenter = (Binding<HistoryScreen.Presenter>) linker.requestBinding("com.drarevio.emotar.ui.screen.HistoryScreen$Presenter", HistoryView.class, getClass().getClassLoader());
        mHeadAdapter = (Binding<HistoryView.HeadAdapter>) linker.requestBinding("com.drarevio.emotar.ui.view.HistoryView$HeadAdapter", HistoryView.class, getClass().getClassLoader());
        mAvatarAdapter = (Binding<HistoryView.AvatarAdapter>) linker.requestBinding("com.drarevio.emotar.ui.view.HistoryView$AvatarAdapter", HistoryView.class, getClass().getClassLoader());
        mActivityOwner = (Binding<ActivityOwner>) linker.requestBinding("com.drarevio.emotar.ui.android.ActivityOwner", HistoryView.class, getClass().getClassLoader());
        mWindowManager = (Binding<WindowManager>) linker.requestBinding("android.view.WindowManager", HistoryView.class, getClass().getClassLoader());
        // The key starts with the HomeImportHead qualifier, so this resolves the qualified
        // StringLocalSetting and not an unqualified one.
        mImportHeadObjectId = (Binding<StringLocalSetting>) linker.requestBinding("@com.drarevio.emotar.ui.HomeImportHead()/com.drarevio.emotar.data.prefs.StringLocalSetting", HistoryView.class, getClass().getClassLoader());
    }

    /**
     * All six go into the members-injection set and none into the get set, because this adapter
     * only fills fields of an existing view.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mPresenter);
        injectMembersBindings.add(mHeadAdapter);
        injectMembersBindings.add(mAvatarAdapter);
        injectMembersBindings.add(mActivityOwner);
        injectMembersBindings.add(mWindowManager);
        injectMembersBindings.add(mImportHeadObjectId);
    }

    /**
     * Calls get() on each binding at injection time, so what a field receives depends on that
     * binding's own scope.
     */
    @Override public void injectMembers(HistoryView object) {
        object.mPresenter = mPresenter.get();
        object.mHeadAdapter = mHeadAdapter.get();
        object.mAvatarAdapter = mAvatarAdapter.get();
        object.mActivityOwner = mActivityOwner.get();
        object.mWindowManager = mWindowManager.get();
        object.mImportHeadObjectId = mImportHeadObjectId.get();
    }
}
