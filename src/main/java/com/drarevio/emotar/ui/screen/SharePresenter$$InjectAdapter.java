/*
 * Supplies the Dagger binding for SharePresenter. attach looks up each dependency by key string,
 * getDependencies reports them, and get builds the presenter through its nine-argument constructor
 * and then injects the fields of the BaseSharePresenter supertype. attach must run before get,
 * because get reads the bindings it fills. The binding is marked NOT_SINGLETON, so every get call
 * creates a new presenter.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Application;

import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.util.BDILogs;
import com.drarevio.emotar.util.BitmapStore;
import com.htc.studio.facereconstruction.FaceReconstruction;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import flow.Flow;

import java.util.Set;

import javax.inject.Provider;

/**
 * Code for com.drarevio.emotar.ui.screen.SharePresenter
 */
public final class SharePresenter$$InjectAdapter
  extends Binding<SharePresenter> implements Provider<SharePresenter>, MembersInjector<SharePresenter> {
  private Binding<ActivityOwner> activityOwner;
  private Binding<Application> app;
  private Binding<Flow> flow;
  private Binding<OnBackPressedOwner> onBackPressedOwner;
  private Binding<FaceReconstruction> faceReconstruction;
  private Binding<String> objectId;
  private Binding<RendererPresenter> rendererPresenter;
  private Binding<BitmapStore> bitmapStore;
  private Binding<BDILogs> logger;
  /**
   * A members binding for the superclass, used only to inject its fields after construction.
   */
  private Binding<ShareScreen.BaseSharePresenter> supertype;

  public SharePresenter$$InjectAdapter() {
    // The provide key and the members key both name SharePresenter; NOT_SINGLETON means no
    // instance is cached.
    super("com.drarevio.emotar.ui.screen.SharePresenter", "members/com.drarevio.emotar.ui.screen.SharePresenter", NOT_SINGLETON, SharePresenter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must match the constructor's qualifier; for example, the @MainScope Flow parameter
    // uses the "@com.drarevio.emotar.ui.core.MainScope()/flow.Flow" key.
    app = (Binding<Application>) linker.requestBinding("android.app.Application", SharePresenter.class, getClass().getClassLoader());
    flow = (Binding<Flow>) linker.requestBinding("@com.drarevio.emotar.ui.core.MainScope()/flow.Flow", SharePresenter.class, getClass().getClassLoader());
    onBackPressedOwner = (Binding<OnBackPressedOwner>) linker.requestBinding("@com.drarevio.emotar.ui.core.MainScope()/com.drarevio.emotar.ui.android.OnBackPressedOwner", SharePresenter.class, getClass().getClassLoader());
    faceReconstruction = (Binding<FaceReconstruction>) linker.requestBinding("com.htc.studio.facereconstruction.FaceReconstruction", SharePresenter.class, getClass().getClassLoader());
    // The id String is bound under the ObjectId qualifier, so a plain String binding would not
    // satisfy it.
    objectId = (Binding<String>) linker.requestBinding("@com.drarevio.emotar.ui.screen.ObjectId()/java.lang.String", SharePresenter.class, getClass().getClassLoader());
    activityOwner = (Binding<ActivityOwner>) linker.requestBinding("com.drarevio.emotar.ui.android.ActivityOwner", SharePresenter.class, getClass().getClassLoader());
    rendererPresenter = (Binding<RendererPresenter>) linker.requestBinding("com.drarevio.emotar.ui.screen.RendererPresenter", SharePresenter.class, getClass().getClassLoader());
    bitmapStore = (Binding<BitmapStore>) linker.requestBinding("com.drarevio.emotar.util.BitmapStore", SharePresenter.class, getClass().getClassLoader());
    logger = (Binding<BDILogs>) linker.requestBinding("com.drarevio.emotar.util.BDILogs", SharePresenter.class, getClass().getClassLoader());
    supertype = (Binding<ShareScreen.BaseSharePresenter>) linker.requestBinding("members/com.drarevio.emotar.ui.screen.ShareScreen$BaseSharePresenter", SharePresenter.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to gather dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor dependencies go into getBindings, while the supertype goes into
    // injectMembersBindings because it is used only for field injection.
    getBindings.add(app);
    getBindings.add(flow);
    getBindings.add(onBackPressedOwner);
    getBindings.add(faceReconstruction);
    getBindings.add(objectId);
    getBindings.add(activityOwner);
    getBindings.add(rendererPresenter);
    getBindings.add(bitmapStore);
    getBindings.add(logger);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SharePresenter get() {
    // The arguments follow the constructor's parameter order, which differs from the order of the
    // field declarations.
    SharePresenter result = new SharePresenter(app.get(), flow.get(), onBackPressedOwner.get(), faceReconstruction.get(), objectId.get(), activityOwner.get(), rendererPresenter.get(), bitmapStore.get(), logger.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SharePresenter object) {
    // Only the supertype's members are injected, because the adapter declares no field bindings of
    // SharePresenter's own.
    supertype.injectMembers(object);
  }

}
