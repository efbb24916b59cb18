/*
 * Registers two singleton BooleanLocalSetting bindings with a Dagger 1 object graph, each keyed by
 * a string that joins a qualifier annotation and the type. getBindings hands the graph one
 * ProvidesBinding per setting. The linker then calls attach to resolve the shared
 * GlobalPreferences SharedPreferences binding, then getDependencies to learn about it, and only
 * after that get, which passes the resolved preferences to the matching ServiceModule method.
 */
package com.drarevio.emotar.service;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manager of modules and provides a way to locate injectable and providable types.
 */
public final class ServiceModule$$ModuleAdapter extends ModuleAdapter<com.drarevio.emotar.service.ServiceModule> {
  /**
   * No entry-point types are listed, so this module only contributes bindings.
   */
  private static final String[] INJECTS = {

  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public ServiceModule$$ModuleAdapter() {
    // The arguments after the arrays are overrides=false, complete=false and library=true,
    // matching the module annotation; because the module is incomplete, the GlobalPreferences
    // binding must come from another module in the same graph.
    super(com.drarevio.emotar.service.ServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public com.drarevio.emotar.service.ServiceModule newModule() {
    return new com.drarevio.emotar.service.ServiceModule();
  }

  @Override
  public void getBindings(BindingsGroup map,
      com.drarevio.emotar.service.ServiceModule module) {
    // Both bindings have the type BooleanLocalSetting, and the qualifier part of the key keeps
    // them apart; an injection site must use the same qualifier to receive a given setting.
    map.contributeProvidesBinding("@com.drarevio.emotar.service.models.ModelsInstalled()/com.drarevio.emotar.data.prefs.BooleanLocalSetting", new ProvideModelsInstalledProvidesAdapter(module));
    map.contributeProvidesBinding("@com.drarevio.emotar.service.models.UseExternalStorage()/com.drarevio.emotar.data.prefs.BooleanLocalSetting", new ProvideUseExternalStorageProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class ProvideModelsInstalledProvidesAdapter extends ProvidesBinding<com.drarevio.emotar.data.prefs.BooleanLocalSetting>
      implements Provider<com.drarevio.emotar.data.prefs.BooleanLocalSetting> {
    private final ServiceModule module;
    /**
     * Null until attach runs, so get depends on the linker having attached this binding first.
     */
    private Binding<android.content.SharedPreferences> preferences;

    public ProvideModelsInstalledProvidesAdapter(ServiceModule module) {
      // IS_SINGLETON: the graph keeps the first BooleanLocalSetting instead of calling the module
      // again.
      super("@com.drarevio.emotar.service.models.ModelsInstalled()/com.drarevio.emotar.data.prefs.BooleanLocalSetting", IS_SINGLETON, "com.drarevio.emotar.service.ServiceModule", "provideModelsInstalled");
      this.module = module;
      // Marks the binding as library, so the graph does not report it when nothing injects it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Both adapters request the same preferences key, so the two settings share one
      // SharedPreferences store.
      preferences = (Binding<android.content.SharedPreferences>) linker.requestBinding("@com.drarevio.emotar.data.GlobalPreferences()/android.content.SharedPreferences", com.drarevio.emotar.service.ServiceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the preferences binding lets the graph link and check it before get is invoked.
      getBindings.add(preferences);
    }

    @Override
    public com.drarevio.emotar.data.prefs.BooleanLocalSetting get() {
      // Because the binding is a singleton, this module call runs once per graph, and later
      // requests reuse its result.
      return module.provideModelsInstalled(preferences.get());
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class ProvideUseExternalStorageProvidesAdapter extends ProvidesBinding<com.drarevio.emotar.data.prefs.BooleanLocalSetting>
      implements Provider<com.drarevio.emotar.data.prefs.BooleanLocalSetting> {
    private final ServiceModule module;
    private Binding<android.content.SharedPreferences> preferences;

    public ProvideUseExternalStorageProvidesAdapter(ServiceModule module) {
      super("@com.drarevio.emotar.service.models.UseExternalStorage()/com.drarevio.emotar.data.prefs.BooleanLocalSetting", IS_SINGLETON, "com.drarevio.emotar.service.ServiceModule", "provideUseExternalStorage");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      preferences = (Binding<android.content.SharedPreferences>) linker.requestBinding("@com.drarevio.emotar.data.GlobalPreferences()/android.content.SharedPreferences", com.drarevio.emotar.service.ServiceModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(preferences);
    }

    @Override
    public com.drarevio.emotar.data.prefs.BooleanLocalSetting get() {
      // Follows the same flow as the models-installed adapter but calls provideUseExternalStorage.
      return module.provideUseExternalStorage(preferences.get());
    }
  }
}
