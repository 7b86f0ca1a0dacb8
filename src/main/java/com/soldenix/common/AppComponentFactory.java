/*
 * Builds the app's dependency graph as a tree of components: application, activity-retained,
 * view-model, activity, fragment and service. The builder takes the application context module and
 * creates the app component, which keeps providers for app-wide objects. Each child builder passes
 * its parent component references down, so every child reads the same cached singletons. Each
 * SwitchingProvider maps an integer id to one construction, and a DoubleCheck wrapper turns that
 * into a lazy singleton. View models are found by class-name keys. Activities, fragments and the
 * service get their fields through static injector helpers.
 */
package com.soldenix.common;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import account.ui.AccountFragment;
import account.ui.FactoryInjector;
import basicmode.BasicModeViewModelKeyProvider;
import com.soldenix.basic.BasicModeActivityViewModel;
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardViewModel;
import com.soldenix.common.ui.BaseActivityViewModel;
import com.soldenix.common.ui.ViewModelKeys;
import com.soldenix.common.ui.internallogger.LogListViewModel;
import com.soldenix.common.ui.notification.NotificationActivity;
import com.soldenix.common.ui.notification.NotificationActivityInjector;
import com.soldenix.common.ui.pair.PairActivityInjector;
import com.soldenix.common.ui.pair.PairFragment;
import com.soldenix.common.ui.pair.PairFragmentInjector;
import com.soldenix.common.ui.pair.PairInviteFragment;
import com.soldenix.common.ui.pair.PairWebViewFragment;
import com.soldenix.common.ui.pair.PairWebViewInjector;
import com.soldenix.common.ui.pair.security.AuthBeforePairActivity;
import com.soldenix.common.ui.pair.security.AuthBeforePairInjector;
import com.soldenix.common.ui.pair.security.AuthBeforePairViewModel;
import com.soldenix.common.ui.pair.security.AuthBeforePairViewModelKeyProvider;
import com.soldenix.common.ui.qrcode.SmartQRCodeFragment;
import com.soldenix.common.ui.qrcode.SmartQRCodeInjector;
import com.soldenix.common.ui.start.StartViewModel;
import com.soldenix.common.ui.transaction.TransactionDetailFragment;
import com.soldenix.common.ui.transaction.TransactionDetailFragmentMembers;
import dashboard.BasicDashboardViewModelKeyProvider;
import app.firebase.FirebaseAppFactory;
import app.firebase.FirebaseTokenManager;
import firebase.FirebaseTokenManagerFactory;
import app.security.keyguard.KeyguardSecurityChecker;
import app.security.keyguard.DevicePolicyManager;
import app.location.LocationFetcher;
import log.format.LogEntryMapper;
import app.log.InternalLogRepository;
import app.log.InternalLogSource;
import app.log.data.LocalLogDataSource;
import logviewer.LogListViewModelKeyProvider;
import app.database.DatabaseProvider;
import policy.PolicyWrapper;
import app.di.StoreFactory;
import restrictions.RestrictionManager;
import app.qrcode2.QrCodeHandler;
import startup.StartViewModelKeyProvider;
import app.storage.LogStore;
import app.time.TimestampFormatter;
import app.wear.sync.WearDataSender;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;

/**
 * The public builder() is the only way in, since every component class below is private.
 */
public final class AppComponentFactory {
  /**
   * Each call returns a new builder, so no state is shared between builds.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  public static final class AppComponentBuilder {
    /**
     * Required: build3 fails if appModule was never set.
     */
    private dagger.hilt.android.internal.modules.ApplicationContextModule appModule;

    /**
     * No setter assigns this field here, so build3 always supplies a new FirebaseAppFactory.
     */
    private FirebaseAppFactory firebaseAppFactory;

    private AppComponentBuilder() {}

    /**
     * checkNotNull rejects a null module right here, not later at build time.
     */
    public AppComponentBuilder appModule(dagger.hilt.android.internal.modules.ApplicationContextModule appModule) {
      this.appModule = dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException when appModule was never given, before
     * any component is made.
     */
    public AppComponentBase build3() {
      dagger.internal.Preconditions.checkBuilderRequirement(appModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      if (firebaseAppFactory == null) {
        this.firebaseAppFactory = new FirebaseAppFactory();
      }
      return new AppComponentImpl(appModule, firebaseAppFactory);
    }
  }

  /**
   * Root component: it holds the providers for app-wide objects, and every child component keeps a
   * reference to it to reach them.
   */
  private static final class AppComponentImpl extends AppComponentBase {
    private final FirebaseAppFactory firebaseAppFactory;

    private final dagger.hilt.android.internal.modules.ApplicationContextModule appModule;

    /**
     * Java runs field initializers before the constructor body, so this self reference is already
     * set when initialize hands it to each SwitchingProvider.
     */
    private final AppComponentImpl appComponent = this;

    private dagger.hilt.android.internal.modules.ApplicationContextModule appModule() {
      return this.appModule;
    }

    private FirebaseAppFactory firebaseAppFactory() {
      return this.firebaseAppFactory;
    }

    /**
     * Each provider below is assigned once in initialize; those wrapped by DoubleCheck build their
     * object on the first get and return that same instance afterwards.
     */
    private javax.inject.Provider<FirebaseTokenManager> firebaseTokenManagerProvider;

    private javax.inject.Provider<LocationFetcher> locationFetcherProvider;

    private javax.inject.Provider<WearDataSender> wearDataSenderProvider;

    private javax.inject.Provider<SimpleDateFormat> dateFormatProvider;

    private javax.inject.Provider<LogEntryMapper> logEntryMapperProvider;

    private javax.inject.Provider<LogStore> logStoreProvider;

    private javax.inject.Provider<InternalLogRepository> internalLogRepositoryProvider;

    private javax.inject.Provider<InternalLogSource> internalLogSourceProvider;

    private javax.inject.Provider<RestrictionManager> restrictionManagerProvider;

    private javax.inject.Provider<KeyguardSecurityChecker> keyguardSecurityCheckerProvider;

    private javax.inject.Provider<DevicePolicyManager> policySourceProvider;

    /**
     * Stores the module and factory before initialize, so any later provider call that reads
     * appModule() or firebaseAppFactory() sees them set.
     */
    private AppComponentImpl(dagger.hilt.android.internal.modules.ApplicationContextModule appModule,
        FirebaseAppFactory firebaseAppFactoryParam) {

      this.firebaseAppFactory = firebaseAppFactoryParam;
      this.appModule = appModule;
      initialize(appModule, firebaseAppFactoryParam);

    }

    /**
     * No provider calls get during setup, because they reach each other through appComponent
     * fields only when asked. Ids 4 and 5 are assigned out of order for that reason without harm.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final dagger.hilt.android.internal.modules.ApplicationContextModule appModule,
        final FirebaseAppFactory firebaseAppFactoryParam) {
      this.firebaseTokenManagerProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<FirebaseTokenManager>(appComponent, 0));
      this.locationFetcherProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<LocationFetcher>(appComponent, 1));
      this.wearDataSenderProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<WearDataSender>(appComponent, 2));
      this.dateFormatProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<SimpleDateFormat>(appComponent, 5));
      this.logEntryMapperProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<LogEntryMapper>(appComponent, 4));
      this.logStoreProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<LogStore>(appComponent, 6));
      // Left unwrapped, so each get on this provider builds a new repository; only the cached
      // source provider below shares one instance.
      this.internalLogRepositoryProvider = new SwitchingProvider<>(appComponent, 3);
      // the repository is exposed as its source type
      this.internalLogSourceProvider = dagger.internal.DoubleCheck.provider((javax.inject.Provider) internalLogRepositoryProvider);
      // Id 7 builds the client store from StoreFactory, cached so the account, pair web view and
      // QR handler all share it.
      this.restrictionManagerProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<RestrictionManager>(appComponent, 7));
      // Unwrapped like the repository; the cached policy source below is the path that yields one
      // shared checker.
      this.keyguardSecurityCheckerProvider = new SwitchingProvider<>(appComponent, 8);
      // the checker is exposed as its policy source type
      this.policySourceProvider = dagger.internal.DoubleCheck.provider((javax.inject.Provider) keyguardSecurityCheckerProvider);
    }

    /**
     * Fills the application's fields; the application calls this once, guarded by its own injected
     * flag.
     */
    @Override
    public void injectApplication(ItsMeApplication itsMeApplication) {
      injectItsMeApplication2(itsMeApplication);
    }

    /**
     * Returns an empty set, so no binding contributes a value for this flag.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return com.google.common.collect.ImmutableSet.of();
    }

    /**
     * Each call returns a new builder tied to this app component, and so a new retained component
     * per build.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(appComponent);
    }

    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceComponentBuilder(appComponent);
    }

    /**
     * Calling get here is often what first builds the token manager, location fetcher and wear
     * sender; the log gateway is a new LocalLogDataSource.
     */
    private ItsMeApplication injectItsMeApplication2(ItsMeApplication instance) {
      ApplicationFieldInjector.injectRepository(instance, firebaseTokenManagerProvider.get());
      ApplicationFieldInjector.injectPreferences(instance, locationFetcherProvider.get());
      ApplicationFieldInjector.injectTokenProvider(instance, wearDataSenderProvider.get());
      ApplicationFieldInjector.injectGateway(instance, createLocalLogDataSource());
      return instance;
    }

    /**
     * Builds a new instance on each call. The first call cascades: the source provider runs id 3,
     * which needs id 4 (mapper, needing id 5 the date format) and id 6 (the store); all are cached
     * afterwards.
     */
    private LocalLogDataSource createLocalLogDataSource() {
      return new LocalLogDataSource(internalLogSourceProvider.get(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appModule()));
    }

    /**
     * Builds one dependency per id on demand, reading other dependencies through the owning
     * component's provider fields.
     */
    private static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
      private final AppComponentImpl appComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponent, int id) {
        this.appComponent = appComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Ids must match those passed in initialize; any other id throws AssertionError carrying
        // the id.
        switch (id) {
          case 0: // FirebaseTokenManager
          return (T) FirebaseTokenManagerFactory.provide(appComponent.firebaseAppFactory(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule()));

          case 1: // LocationFetcher
          return (T) new LocationFetcher(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule()));

          case 2: // WearDataSender
          return (T) new WearDataSender();

          case 3: // InternalLogRepository
          // New on each unwrapped call, yet the mapper and store come from cached providers, so
          // every repository shares them.
          return (T) new InternalLogRepository(appComponent.logEntryMapperProvider.get(), appComponent.logStoreProvider.get());

          case 4: // LogEntryMapper
          return (T) new LogEntryMapper(appComponent.dateFormatProvider.get());

          case 5: // SimpleDateFormat
          // One formatter is cached and shared by the mapper.
          return (T) TimestampFormatter.INSTANCE.createFormatter();

          case 6: // LogStore
          // The store is the DAO from the database provider, built from the application context.
          return (T) DatabaseProvider.INSTANCE.getDao(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule()));

          case 7: // restriction manager
          return (T) StoreFactory.INSTANCE.createClientStore(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.appModule()));

          case 8: // KeyguardSecurityChecker
          return (T) new KeyguardSecurityChecker(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule()));

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Needs no inputs; build returns a new retained component each time.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final AppComponentImpl appComponent;

    private ActivityRetainedComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ActivityRetainedComponentBase build() {
      return new ActivityRetainedComponentImpl(appComponent);
    }
  }

  /**
   * Requires a Service before build; the service is checked but the component does not keep it.
   */
  private static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    private final AppComponentImpl appComponent;

    private Service service;

    private ServiceComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = dagger.internal.Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponentBase build() {
      // Throws if service was never set.
      dagger.internal.Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(appComponent, service);
    }
  }

  /**
   * Retained component: it owns the retained lifecycle and hands itself to each activity builder,
   * so activities built from it share that lifecycle.
   */
  private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent = this;

    private javax.inject.Provider<dagger.hilt.android.ActivityRetainedLifecycle> dispatcherProvider;

    private ActivityRetainedComponentImpl(AppComponentImpl appComponent) {
      this.appComponent = appComponent;

      initialize();

    }

    private void initialize() {
      // Cached, so every caller in this retained component sees one lifecycle object.
      this.dispatcherProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<dagger.hilt.android.ActivityRetainedLifecycle>(appComponent, activityRetainedComponent, 0));
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return dispatcherProvider.get();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a new builder sharing this retained component.
      return new ActivityComponentBuilder(appComponent, activityRetainedComponent);
    }

    /**
     * Only id 0 exists, the retained lifecycle; other ids throw AssertionError.
     */
    private static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
      private final AppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-view-model component: it exposes the name-to-provider map from which Hilt's factory
   * creates view models.
   */
  private static final class ViewModelComponentImpl extends ViewModelComponentBase {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ViewModelComponentImpl viewModelComponent = this;

    /**
     * None of these providers is cached, so each get builds a new view model.
     */
    private javax.inject.Provider<AuthBeforePairViewModel> authBeforePairViewModelProvider;

    private javax.inject.Provider<BaseActivityViewModel> baseActivityViewModelProvider;

    private javax.inject.Provider<BasicDashboardViewModel> basicDashboardViewModelProvider;

    private javax.inject.Provider<BasicModeActivityViewModel> basicModeActivityViewModelProvider;

    private javax.inject.Provider<LogListViewModel> logListViewModelProvider;

    private javax.inject.Provider<StartViewModel> startViewModelProvider;

    private ViewModelComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        androidx.lifecycle.SavedStateHandle viewModelStoreOwnerParam,
        dagger.hilt.android.ViewModelLifecycle savedStateRegistryOwnerParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;

      initialize(viewModelStoreOwnerParam, savedStateRegistryOwnerParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final androidx.lifecycle.SavedStateHandle viewModelStoreOwnerParam,
        final dagger.hilt.android.ViewModelLifecycle savedStateRegistryOwnerParam) {
      this.authBeforePairViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 0);
      this.baseActivityViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 1);
      this.basicDashboardViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 2);
      this.basicModeActivityViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 3);
      this.logListViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 4);
      this.startViewModelProvider = new SwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 5);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are fully qualified class names, six entries, each mapped to its provider, cast to
      // Provider<ViewModel>.
      return com.google.common.collect.ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(6).put("com.soldenix.common.ui.pair.security.AuthBeforePairViewModel", (javax.inject.Provider) authBeforePairViewModelProvider).put("com.soldenix.common.ui.BaseActivityViewModel", (javax.inject.Provider) baseActivityViewModelProvider).put("com.soldenix.basic.dashboard.viewmodel.BasicDashboardViewModel", (javax.inject.Provider) basicDashboardViewModelProvider).put("com.soldenix.basic.BasicModeActivityViewModel", (javax.inject.Provider) basicModeActivityViewModelProvider).put("com.soldenix.common.ui.internallogger.LogListViewModel", (javax.inject.Provider) logListViewModelProvider).put("com.soldenix.common.ui.start.StartViewModel", (javax.inject.Provider) startViewModelProvider).build();
    }

    private static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
      private final AppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final ViewModelComponentImpl viewModelComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponent,
          ViewModelComponentImpl viewModelComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case pulls shared app-level singletons through appComponent, while PolicyWrapper
        // and LocalLogDataSource are new per view model.
        switch (id) {
          case 0: // com.soldenix.common.ui.pair.security.AuthBeforePairViewModel
          return (T) new AuthBeforePairViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule()));

          case 1: // com.soldenix.common.ui.BaseActivityViewModel
          // Gets the shared location fetcher plus a new PolicyWrapper.
          return (T) new BaseActivityViewModel(appComponent.locationFetcherProvider.get(), getViewModelFactory());

          case 2: // com.soldenix.basic.dashboard.viewmodel.BasicDashboardViewModel
          return (T) new BasicDashboardViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule()), appComponent.locationFetcherProvider.get());

          case 3: // com.soldenix.basic.BasicModeActivityViewModel
          return (T) new BasicModeActivityViewModel(getViewModelFactory());

          case 4: // com.soldenix.common.ui.internallogger.LogListViewModel
          // Each log list view model gets its own LocalLogDataSource over the shared log source.
          return (T) new LogListViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appModule()), appComponent.createLocalLogDataSource());

          case 5: // com.soldenix.common.ui.start.StartViewModel
          return (T) new StartViewModel(appComponent.firebaseTokenManagerProvider.get(), appComponent.locationFetcherProvider.get());

          default: throw new AssertionError(id);
        }
      }

      /**
       * Delegates to the owning view-model component, giving a new wrapper on each call.
       */
      private PolicyWrapper getViewModelFactory() {
        return viewModelComponent.createViewModelFactory();
      }
    }

    /**
     * The policy source is the cached keyguard checker, so every wrapper wraps the same checker.
     */
    private PolicyWrapper createViewModelFactory() {
      return new PolicyWrapper(appComponent.policySourceProvider.get());
    }
  }

  /**
   * Requires an Activity before build; it is checked for null but not kept by the component.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private Activity activity;

    private ActivityComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = dagger.internal.Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponentBase build() {
      // Throws if activity was never set.
      dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * Activity-level component: it fills activity fields and is the parent of fragment components
   * and of the view-model factory.
   */
  private static final class ActivityComponentImpl extends ActivityComponentBase {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent = this;

    private ActivityComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;

    }

    /**
     * Each injection gives the activity a new QrCodeHandler.
     */
    private AuthBeforePairActivity injectAuthBeforePairActivity(AuthBeforePairActivity instance) {
      AuthBeforePairInjector.injectService(instance, createQrCodeHandler());
      return instance;
    }

    /**
     * New on each call, wrapping the one cached restriction manager; fragment components reuse
     * this method.
     */
    private QrCodeHandler createQrCodeHandler() {
      return new QrCodeHandler(appComponent.restrictionManagerProvider.get());
    }

    /**
     * BaseActivity has no fields to fill, so the body is empty.
     */
    @Override
    public void inject(com.soldenix.common.ui.BaseActivity baseActivity) {
    }

    @Override
    public void inject(AuthBeforePairActivity authBeforePairActivity) {
      injectAuthBeforePairActivity(authBeforePairActivity);
    }

    private NotificationActivity injectNotificationActivity(NotificationActivity instance) {
      // The notification activity gets the shared location fetcher.
      NotificationActivityInjector.injectPresenter(instance, appComponent.locationFetcherProvider.get());
      return instance;
    }

    @Override
    public void inject(NotificationActivity notificationActivity) {
      injectNotificationActivity(notificationActivity);
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call gives a new ViewModelComponentBuilder over the same retained component, so view
      // models of this activity share it.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getHiltViewModelKeys(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      // Passes this activity component down, so fragments can reuse its QR handler factory and
      // view-model factory.
      return new FragmentComponentBuilder(appComponent, activityRetainedComponent, activityComponent);
    }

    public Set<String> getHiltViewModelKeys() {
      // Six key calls; the trailing empty array fills Guava's varargs slot and adds nothing, and
      // duplicate keys would collapse in the set.
      return com.google.common.collect.ImmutableSet.of(AuthBeforePairViewModelKeyProvider.getKey(), ViewModelKeys.getViewModelKey(), BasicDashboardViewModelKeyProvider.getKey(), BasicModeViewModelKeyProvider.getKey(), LogListViewModelKeyProvider.getKey(), StartViewModelKeyProvider.getKey(), new String[0]);
    }
  }

  /**
   * Both savedStateHandle and viewModelLifecycle must be set before build, or build throws.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private androidx.lifecycle.SavedStateHandle viewModelStoreOwner;

    private dagger.hilt.android.ViewModelLifecycle savedStateRegistryOwner;

    private ViewModelComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(
        androidx.lifecycle.SavedStateHandle viewModelStoreOwner) {
      // checkNotNull rejects a null handle here.
      this.viewModelStoreOwner = dagger.internal.Preconditions.checkNotNull(viewModelStoreOwner);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(
        dagger.hilt.android.ViewModelLifecycle savedStateRegistryOwner) {
      this.savedStateRegistryOwner = dagger.internal.Preconditions.checkNotNull(savedStateRegistryOwner);
      return this;
    }

    @Override
    public ViewModelComponentBase build() {
      dagger.internal.Preconditions.checkBuilderRequirement(viewModelStoreOwner, androidx.lifecycle.SavedStateHandle.class);
      dagger.internal.Preconditions.checkBuilderRequirement(savedStateRegistryOwner, dagger.hilt.android.ViewModelLifecycle.class);
      // The handle and lifecycle are passed on, but the view-model component does not keep them.
      return new ViewModelComponentImpl(appComponent, activityRetainedComponent, viewModelStoreOwner, savedStateRegistryOwner);
    }
  }

  /**
   * Fragment-level component: it fills fragment fields from app singletons and from the host
   * activity component.
   */
  private static final class FragmentComponentImpl extends FragmentComponentBase {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private final FragmentComponentImpl fragmentComponent = this;

    private FragmentComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent, Fragment fragmentParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    private TransactionDetailFragment injectTransactionDetailFragment2(
        TransactionDetailFragment instance) {
      // The transaction detail fragment gets the shared location fetcher.
      TransactionDetailFragmentMembers.injectDependency(instance, appComponent.locationFetcherProvider.get());
      return instance;
    }

    @Override
    public void injectFragment(TransactionDetailFragment transactionDetailFragment) {
      injectTransactionDetailFragment2(transactionDetailFragment);
    }

    private AccountFragment injectAccountFragment2(AccountFragment instance) {
      // The account fragment gets the cached restriction manager.
      FactoryInjector.injectFactory(instance, appComponent.restrictionManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(AccountFragment accountFragment) {
      injectAccountFragment2(accountFragment);
    }

    /**
     * BaseFragment has no fields to fill, so the body is empty.
     */
    @Override
    public void inject(com.soldenix.common.ui.BaseFragment baseFragment) {
    }

    private PairInviteFragment injectPairInviteFragment2(PairInviteFragment instance) {
      // The pair invite fragment gets the shared token manager.
      PairActivityInjector.injectRepository(instance, appComponent.firebaseTokenManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(PairInviteFragment pairInviteFragment) {
      injectPairInviteFragment2(pairInviteFragment);
    }

    private PairFragment injectPairFragment2(PairFragment instance) {
      // The QR handler comes from the host activity component, new on each injection.
      PairFragmentInjector.injectService(instance, activityComponent.createQrCodeHandler());
      return instance;
    }

    @Override
    public void inject(PairFragment pairFragment) {
      injectPairFragment2(pairFragment);
    }

    private PairWebViewFragment injectPairWebViewFragment2(PairWebViewFragment instance) {
      // The pair web view fragment gets the shared restriction manager.
      PairWebViewInjector.injectRepository(instance, appComponent.restrictionManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(PairWebViewFragment pairWebViewFragment) {
      injectPairWebViewFragment2(pairWebViewFragment);
    }

    /**
     * Sets two fields: a new QR handler, then the shared location fetcher.
     */
    private SmartQRCodeFragment injectSmartQRCodeFragment2(SmartQRCodeFragment instance) {
      SmartQRCodeInjector.injectService(instance, activityComponent.createQrCodeHandler());
      SmartQRCodeInjector.injectScanner(instance, appComponent.locationFetcherProvider.get());
      return instance;
    }

    @Override
    public void inject(SmartQRCodeFragment smartQRCodeFragment) {
      injectSmartQRCodeFragment2(smartQRCodeFragment);
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments reuse the host activity's factory, so their view models use the same keys and
      // retained component.
      return activityComponent.getHiltInternalFactoryFactory();
    }
  }

  /**
   * Holds the three parent components; a Fragment must be set before build.
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private Fragment fragment;

    private FragmentComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponentBase build() {
      // Throws if fragment was never set.
      dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponent, activityRetainedComponent, activityComponent, fragment);
    }
  }

  /**
   * Service component: it fills the messaging service's field from app singletons and does not
   * keep the service.
   */
  private static final class ServiceComponentImpl extends ServiceComponentBase {
    private final AppComponentImpl appComponent;

    private final ServiceComponentImpl serviceComponent = this;

    private ServiceComponentImpl(AppComponentImpl appComponent, Service serviceParam) {
      this.appComponent = appComponent;

    }

    private AccepttoFirebaseMessagingService injectAccepttoFirebaseMessagingService2(
        AccepttoFirebaseMessagingService instance) {
      // The service gets the cached WearDataSender, the same instance the application holds.
      ServiceTokenInjector.injectTokenProvider(instance, appComponent.wearDataSenderProvider.get());
      return instance;
    }

    @Override
    public void injectService(AccepttoFirebaseMessagingService appService) {
      injectAccepttoFirebaseMessagingService2(appService);
    }
  }
}
