/*
 * Builds and injects the splash screen presenter for the Dagger object graph. attach resolves one
 * binding per constructor argument by key, plus a members binding for BasePresenter.
 * getDependencies reports these bindings so the graph can validate and link them. get then calls
 * the constructor with the resolved values and finishes with injectMembers. attach has to run
 * before get or injectMembers, because both read the binding fields it sets.
 */
package com.drarevio.emotar.ui.screen;

import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.service.models.ModelLoader;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnActivityResultOwner;
import com.drarevio.emotar.ui.misc.SoundManager;
import com.htc.studio.facereconstruction.FaceReconstruction;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import flow.Flow;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<Presenter>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Responding to {@code @Inject} annotations
 * <li>{@code @Provide} methods
 * <li>{@code @Singleton}
 * </ul>
 */
public final class SplashScreen$Presenter$$InjectAdapter extends Binding<SplashScreen.Presenter>
    implements Provider<SplashScreen.Presenter>, MembersInjector<SplashScreen.Presenter> {
  /**
   * Each field holds the binding for one constructor parameter of Presenter and stays null until
   * attach runs.
   */
  private Binding<ActivityOwner> activityOwner;
  private Binding<EventBus> bus;
  private Binding<Flow> flow;
  private Binding<OnActivityResultOwner> onActivityResultOwner;
  private Binding<ModelLoader> modelLoader;
  private Binding<FaceReconstruction> faceReconstruction;
  private Binding<BooleanLocalSetting> oobeComplete;
  private Binding<SoundManager> soundManager;
  /**
   * Binding used only to inject BasePresenter fields into an existing instance, not to supply a
   * constructor argument.
   */
  private Binding<BasePresenter> supertype;

  public SplashScreen$Presenter$$InjectAdapter() {
    // The first key names the provided type and the second its members. IS_SINGLETON matches
    // @Singleton on Presenter.
    super("com.drarevio.emotar.ui.screen.SplashScreen$Presenter", "members/com.drarevio.emotar.ui.screen.SplashScreen$Presenter", IS_SINGLETON, SplashScreen.Presenter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Unqualified keys are the plain class name. Presenter is passed as the requiring class so
    // that a missing binding is reported against it.
    activityOwner = (Binding<ActivityOwner>) linker.requestBinding("com.drarevio.emotar.ui.android.ActivityOwner", SplashScreen.Presenter.class, getClass().getClassLoader());
    bus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", SplashScreen.Presenter.class, getClass().getClassLoader());
    // A key prefixed with "@...MainScope()/" selects the binding qualified with @MainScope,
    // matching the qualifier on that constructor parameter.
    flow = (Binding<Flow>) linker.requestBinding("@com.drarevio.emotar.ui.core.MainScope()/flow.Flow", SplashScreen.Presenter.class, getClass().getClassLoader());
    onActivityResultOwner = (Binding<OnActivityResultOwner>) linker.requestBinding("@com.drarevio.emotar.ui.core.MainScope()/com.drarevio.emotar.ui.android.OnActivityResultOwner", SplashScreen.Presenter.class, getClass().getClassLoader());
    modelLoader = (Binding<ModelLoader>) linker.requestBinding("com.drarevio.emotar.service.models.ModelLoader", SplashScreen.Presenter.class, getClass().getClassLoader());
    faceReconstruction = (Binding<FaceReconstruction>) linker.requestBinding("com.htc.studio.facereconstruction.FaceReconstruction", SplashScreen.Presenter.class, getClass().getClassLoader());
    // The @OobeComplete qualifier in the key picks one specific BooleanLocalSetting among any
    // others of that type.
    oobeComplete = (Binding<BooleanLocalSetting>) linker.requestBinding("@com.drarevio.emotar.ui.OobeComplete()/com.drarevio.emotar.data.prefs.BooleanLocalSetting", SplashScreen.Presenter.class, getClass().getClassLoader());
    soundManager = (Binding<SoundManager>) linker.requestBinding("com.drarevio.emotar.ui.misc.SoundManager", SplashScreen.Presenter.class, getClass().getClassLoader());
    // The "members/" prefix asks for a binding that injects fields of an already built
    // BasePresenter rather than constructing one. Only this request passes the two extra flags.
    supertype = (Binding<BasePresenter>) linker.requestBinding("members/com.drarevio.emotar.ui.screen.BasePresenter", SplashScreen.Presenter.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally register the bindings/providers for dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings, while the supertype goes into
    // injectMembersBindings because it is used only after construction.
    getBindings.add(activityOwner);
    getBindings.add(bus);
    getBindings.add(flow);
    getBindings.add(onActivityResultOwner);
    getBindings.add(modelLoader);
    getBindings.add(faceReconstruction);
    getBindings.add(oobeComplete);
    getBindings.add(soundManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SplashScreen.Presenter get() {
    // Argument order must match the Presenter constructor: activity owner, bus, flow, result
    // owner, model loader, face reconstruction, setting, sound manager.
    SplashScreen.Presenter result = new SplashScreen.Presenter(activityOwner.get(), bus.get(), flow.get(), onActivityResultOwner.get(), modelLoader.get(), faceReconstruction.get(), oobeComplete.get(), soundManager.get());
    // Runs BasePresenter field injection on the new instance before it is handed out.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SplashScreen.Presenter object) {
    // Presenter declares no injected fields of its own, so members injection only delegates to the
    // BasePresenter binding.
    supertype.injectMembers(object);
  }
}
