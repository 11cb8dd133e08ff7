/*
 * Registers each provider method of AppModule with the Dagger 1 object graph, using one
 * ProvidesBinding subclass per method. The constructor gives Dagger the entry-point keys and the
 * included MessagingModule. getBindings then stores one adapter per key, and every adapter holds
 * the same AppModule instance. When a key is requested, Dagger calls that adapter's get, which
 * calls the matching module method; the singleton flag each adapter passes to its super
 * constructor decides whether the result is reused. Only the ImageLoader adapter has a dependency,
 * which it must resolve through the Linker before get can run.
 */
package com.tordevio.app;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.MessagingModule;
import com.tordevio.sdk.messaging.forms.IUIFactory;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.eldanor.mobile.BonusManager;
import com.eldanor.mobile.RateLoadManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for AppModule.
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * Members-injection keys, each the "members/" prefix plus a class name, mirroring the injects
   * list on AppModule. These are the module's entry points: instances of these classes can be
   * handed to the graph to have their fields filled. A class added to the annotation's list
   * appears here with the same prefix.
   */
  private static final String[] INJECTS = { "members/com.tordevio.sdk.auth.AuthManager", "members/com.tordevio.sdk.loads.LoadManager", "members/com.tordevio.sdk.scanning.CropManager", "members/com.tordevio.sdk.scanning.ImageManager", "members/com.tordevio.sdk.scanning.DocumentManager", "members/com.tordevio.sdk.scanning.Document", "members/com.tordevio.sdk.scanning.DocumentPage", "members/com.tordevio.sdk.scanning.UploadService", "members/com.tordevio.app.SessionEventListener", "members/com.tordevio.app.loads.LoadTaskFragment", "members/com.eldanor.mobile.BonusManager", "members/com.eldanor.mobile.BonusActivity", "members/com.tordevio.sdk.push.MessageSubscriptionManager", "members/com.tordevio.sdk.push.GCMReceiver", "members/com.tordevio.sdk.push.GCMIntentService", "members/com.tordevio.app.UpdateReceiver", "members/com.tordevio.sdk.messaging.MessagingAPIClient", "members/com.tordevio.sdk.scanning.RescanManager", "members/com.tordevio.sdk.scanning.PushMessageService", "members/com.tordevio.sdk.loads.PoiManager", "members/com.tordevio.sdk.messaging.MessagingModule", "members/com.eldanor.mobile.RateLoadManager", "members/com.tordevio.app.LoginActivity", "members/com.tordevio.app.HomeActivity", "members/com.tordevio.app.HomeFragment", "members/com.tordevio.app.scanning.ScanActivity", "members/com.tordevio.app.loads.LoadListActivity", "members/com.tordevio.app.loads.LoadDetailActivity", "members/com.tordevio.app.loads.LoadDetailFragment", "members/com.tordevio.app.loads.StopFragment", "members/com.tordevio.app.scanning.DocumentPropertiesActivity", "members/com.tordevio.app.scanning.DocumentPropertiesFragment", "members/com.tordevio.app.scanning.ImageCaptureActivity", "members/com.tordevio.app.scanning.ImageCropActivity", "members/com.tordevio.app.scanning.ImageCropFragment", "members/com.tordevio.app.scanning.ImagePreviewActivity", "members/com.tordevio.app.scanning.PageListActivity", "members/com.tordevio.app.scanning.PageListFragment", "members/com.tordevio.app.scanning.PageImageFragment", "members/com.tordevio.app.scanning.PagePreviewActivity", "members/com.tordevio.app.scanning.DocumentProgressFragment", "members/com.tordevio.app.loads.StopListFragment", "members/com.tordevio.app.scanning.DocumentProgressFragment", "members/com.tordevio.app.documents.DocumentListActivity", "members/com.tordevio.app.documents.DocumentDetailFragment", "members/com.tordevio.app.documents.DocumentListAdapter", "members/com.tordevio.app.documents.DocumentDetailAdapter", "members/com.tordevio.app.documents.DocumentDetailPageActivity", "members/com.tordevio.app.loads.LoadTaskFragment", "members/com.tordevio.app.SessionEventListener", "members/com.tordevio.app.messaging.InboxViewerActivity", "members/com.tordevio.app.messaging.MessageViewerActivity", "members/com.tordevio.app.messaging.ComposeMessageActivity", "members/com.tordevio.app.messaging.MessagePagerAdapter", "members/com.tordevio.app.messaging.MessageThreadFragment", "members/com.tordevio.app.WebActivity", "members/com.tordevio.app.VideoEnabledWebChromeClient", "members/com.tordevio.app.BrowserDownloadListener", "members/com.eldanor.mobile.BonusFragment", "members/com.tordevio.app.messaging.MessageThreadFragment", "members/com.tordevio.app.messaging.ConversationListActivity", "members/com.tordevio.app.rescanning.RescanRequestListActivity", "members/com.tordevio.app.rescanning.RescanRequestListAdapter", "members/com.tordevio.app.rescanning.RescanRequestDetailAdapter", "members/com.tordevio.app.rescanning.RescanRequestDetailFragment", "members/com.tordevio.app.rescanning.RescanRequestDetailActivity", "members/com.tordevio.app.rescanning.RescanTaskFragment", "members/com.tordevio.app.messaging.ConversationListFragment", "members/com.tordevio.app.messaging.ConversationDetailFragment", "members/com.tordevio.app.messaging.ConversationDetailActivity", "members/com.tordevio.app.messaging.ReplyActivity", "members/com.tordevio.app.messaging.NewConversationActivity", "members/com.tordevio.app.messaging.NewConversationFormActivity", "members/com.tordevio.app.messaging.task.AllConversationsTaskFragment", "members/com.tordevio.app.messaging.task.OneConversationTaskFragment", "members/com.tordevio.app.messaging.NewConversationFormVersionListFragment", "members/com.tordevio.app.messaging.MessageNotificationService", "members/com.tordevio.app.loads.StopMapActivity", "members/com.tordevio.app.messaging.ConversationDetailAdapter", "members/com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment", "members/com.tordevio.app.WebActivity", "members/com.tordevio.app.VideoEnabledWebChromeClient", "members/com.tordevio.app.BrowserDownloadListener", "members/com.tordevio.sdk.messaging.forms.type.LoadListType", "members/com.eldanor.mobile.RateLoadActivity$RateLoadFragment", "members/com.eldanor.mobile.PaymentListActivity", "members/com.eldanor.mobile.InMotionAgreement", "members/com.tordevio.sdk.auth.SessionManager" };
  /**
   * Empty, so this module performs no static-field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * MessagingModule's bindings are loaded into the same graph, so its providers can satisfy
   * dependencies of the entry points listed above.
   */
  private static final Class<?>[] INCLUDES = { MessagingModule.class };

  public AppModule$$ModuleAdapter() {
    // Arguments in Dagger 1 order: module class, entry points, static injections, overrides=false
    // so these bindings do not replace others with the same key, includes, complete=true so every
    // dependency must resolve from this module and its includes, and library=false.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public void getBindings(BindingsGroup map, AppModule module) {
    map.contributeProvidesBinding("com.eldanor.mobile.BonusManager", new ProvideBonusManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.eldanor.mobile.RateLoadManager", new ProvideRateLoadManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    map.contributeProvidesBinding("com.android.volley.RequestQueue", new ProvideRequestQueueProvidesAdapter(module));
    map.contributeProvidesBinding("com.android.volley.toolbox.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    map.contributeProvidesBinding("de.greenrobot.event.EventBus", new ProvideEventBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.auth.SessionManager", new ProvideSessionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.util.IConfig", new ProvideConfigurationProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.loads.LoadManager", new ProvideLoadServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.scanning.DocumentManager", new ProvideDocumentManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.scanning.RescanManager", new ProvideRescanManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.auth.Authentication", new ProvideAuthenticationProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.push.MessageSubscriptionManager", new ProvideMessageSubscriptionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.messaging.ConversationManager", new ProvideConversationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", new ProvideCurrentDocumentProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=batch)/java.util.List<com.tordevio.sdk.scanning.Document>", new ProvideBatchProvidesAdapter(module));
    // The progress-activity and rescan-detail-activity bindings are both raw java.lang.Class. Only
    // the Named value in the key keeps them apart, so an injection site with a different qualifier
    // string does not resolve to either.
    map.contributeProvidesBinding("@javax.inject.Named(value=progress-activity)/java.lang.Class", new ProvideProgressActivityProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=rescan-detail-arg-name)/java.lang.String", new ProvideRescanDetailArgNameProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=rescan-detail-activity)/java.lang.Class", new ProvideRescanDetailsActivityProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=push-message-services)/java.util.List<java.lang.Class>", new PushMessageServicesProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.messaging.forms.IUIFactory", new ProvideUIFactoryProvidesAdapter(module));
  }

  /**
   * Wraps provideUIFactory with the singleton flag set to true, so Dagger calls the module method
   * once and reuses that factory for every injection.
   */
  public static final class ProvideUIFactoryProvidesAdapter extends ProvidesBinding<IUIFactory> implements Provider<IUIFactory> {
    private final AppModule module;

    public ProvideUIFactoryProvidesAdapter(AppModule module) {
      // Arguments are the binding key, the singleton flag, and the declaring module and method
      // name that identify where the binding comes from.
      super("com.tordevio.sdk.messaging.forms.IUIFactory", true, "com.tordevio.app.AppModule", "provideUIFactory");
      this.module = module;
      // Marked as non-library, matching the module's library=false, so the binding is not exempt
      // from Dagger's unused-binding checks.
      setLibrary(false);
    }

    /**
     * No caching happens here; for singleton bindings Dagger wraps this adapter and keeps the
     * first result.
     */
    @Override public IUIFactory get() {
      return module.provideUIFactory();
    }
  }

  /**
   * Provides the push message service classes with the singleton flag false. Every injection calls
   * pushMessageServices again and receives a newly built list.
   */
  public static final class PushMessageServicesProvidesAdapter extends ProvidesBinding<List<Class>> implements Provider<List<Class>> {
    private final AppModule module;

    public PushMessageServicesProvidesAdapter(AppModule module) {
      // The key's element type is the raw Class, matching the module method's signature exactly. A
      // request for List<Class<?>> would form a different key string and would not match.
      super("@javax.inject.Named(value=push-message-services)/java.util.List<java.lang.Class>", false, "com.tordevio.app.AppModule", "pushMessageServices");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Delegates on each call, so no list instance is shared between injections by this binding.
     */
    @Override public List<Class> get() {
      return module.pushMessageServices();
    }
  }

  /**
   * Supplies the rescan detail screen's Class under the rescan-detail-activity name. The singleton
   * flag is false, but the module returns the same class literal each time, so the value never
   * differs between injections.
   */
  public static final class ProvideRescanDetailsActivityProvidesAdapter extends ProvidesBinding<Class> implements Provider<Class> {
    private final AppModule module;

    public ProvideRescanDetailsActivityProvidesAdapter(AppModule module) {
      super("@javax.inject.Named(value=rescan-detail-activity)/java.lang.Class", false, "com.tordevio.app.AppModule", "provideRescanDetailsActivity");
      this.module = module;
      setLibrary(false);
    }

    @Override public Class get() {
      // Returns a Class object, not an instance; whoever receives it decides how to use it.
      return module.provideRescanDetailsActivity();
    }
  }

  /**
   * String binding keyed by the rescan-detail-arg-name qualifier. It is looked up fresh per
   * injection, and the module returns a constant.
   */
  public static final class ProvideRescanDetailArgNameProvidesAdapter extends ProvidesBinding<String> implements Provider<String> {
    private final AppModule module;

    public ProvideRescanDetailArgNameProvidesAdapter(AppModule module) {
      super("@javax.inject.Named(value=rescan-detail-arg-name)/java.lang.String", false, "com.tordevio.app.AppModule", "provideRescanDetailArgName");
      this.module = module;
      setLibrary(false);
    }

    @Override public String get() {
      return module.provideRescanDetailArgName();
    }
  }

  /**
   * Class binding for the progress-activity qualifier. It is not a singleton, so Dagger calls
   * provideProgressActivity on every injection.
   */
  public static final class ProvideProgressActivityProvidesAdapter extends ProvidesBinding<Class> implements Provider<Class> {
    private final AppModule module;

    public ProvideProgressActivityProvidesAdapter(AppModule module) {
      super("@javax.inject.Named(value=progress-activity)/java.lang.Class", false, "com.tordevio.app.AppModule", "provideProgressActivity");
      this.module = module;
      setLibrary(false);
    }

    @Override public Class get() {
      return module.provideProgressActivity();
    }
  }

  /**
   * Batch list binding with the singleton flag false. Each get asks the module, which creates the
   * application's batch only when none exists yet. Whether two injections see the same list
   * therefore depends on what the application holds, not on Dagger.
   */
  public static final class ProvideBatchProvidesAdapter extends ProvidesBinding<List<Document>> implements Provider<List<Document>> {
    private final AppModule module;

    public ProvideBatchProvidesAdapter(AppModule module) {
      super("@javax.inject.Named(value=batch)/java.util.List<com.tordevio.sdk.scanning.Document>", false, "com.tordevio.app.AppModule", "provideBatch");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Runs on every injection, so the application's null check and lazy creation also run each
     * time.
     */
    @Override public List<Document> get() {
      return module.provideBatch();
    }
  }

  /**
   * Current-document binding, not a singleton at the Dagger level.
   */
  public static final class ProvideCurrentDocumentProvidesAdapter extends ProvidesBinding<Document> implements Provider<Document> {
    private final AppModule module;

    public ProvideCurrentDocumentProvidesAdapter(AppModule module) {
      super("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", false, "com.tordevio.app.AppModule", "provideCurrentDocument");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Called per injection, so an object injected later can receive a different Document than one
     * injected earlier if the application's current document changed in between.
     */
    @Override public Document get() {
      return module.provideCurrentDocument();
    }
  }

  /**
   * Singleton binding: the first request builds the ConversationManager through the module, and
   * every later request gets that same instance.
   */
  public static final class ProvideConversationManagerProvidesAdapter extends ProvidesBinding<ConversationManager> implements Provider<ConversationManager> {
    private final AppModule module;

    public ProvideConversationManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.messaging.ConversationManager", true, "com.tordevio.app.AppModule", "provideConversationManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public ConversationManager get() {
      return module.provideConversationManager();
    }
  }

  /**
   * Singleton binding for MessageSubscriptionManager. That class is also in INJECTS, so it can
   * both be provided here and have its own fields injected through the graph.
   */
  public static final class ProvideMessageSubscriptionManagerProvidesAdapter extends ProvidesBinding<MessageSubscriptionManager> implements Provider<MessageSubscriptionManager> {
    private final AppModule module;

    public ProvideMessageSubscriptionManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.push.MessageSubscriptionManager", true, "com.tordevio.app.AppModule", "provideMessageSubscriptionManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public MessageSubscriptionManager get() {
      return module.provideMessageSubscriptionManager();
    }
  }

  /**
   * Authentication binding with the singleton flag false. Each injection re-reads whatever
   * authentication the application currently holds.
   */
  public static final class ProvideAuthenticationProvidesAdapter extends ProvidesBinding<Authentication> implements Provider<Authentication> {
    private final AppModule module;

    public ProvideAuthenticationProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.auth.Authentication", false, "com.tordevio.app.AppModule", "provideAuthentication");
      this.module = module;
      setLibrary(false);
    }

    @Override public Authentication get() {
      return module.provideAuthentication();
    }
  }

  /**
   * Singleton binding for RescanManager; one instance per graph.
   */
  public static final class ProvideRescanManagerProvidesAdapter extends ProvidesBinding<RescanManager> implements Provider<RescanManager> {
    private final AppModule module;

    public ProvideRescanManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.scanning.RescanManager", true, "com.tordevio.app.AppModule", "provideRescanManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public RescanManager get() {
      return module.provideRescanManager();
    }
  }

  /**
   * Singleton binding for DocumentManager; one instance per graph, shared by all scanning and
   * document screens that inject it.
   */
  public static final class ProvideDocumentManagerProvidesAdapter extends ProvidesBinding<DocumentManager> implements Provider<DocumentManager> {
    private final AppModule module;

    public ProvideDocumentManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.scanning.DocumentManager", true, "com.tordevio.app.AppModule", "provideDocumentManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public DocumentManager get() {
      return module.provideDocumentManager();
    }
  }

  /**
   * The key follows the return type LoadManager, not the module method name provideLoadService.
   * Injection sites ask for LoadManager.
   */
  public static final class ProvideLoadServiceProvidesAdapter extends ProvidesBinding<LoadManager> implements Provider<LoadManager> {
    private final AppModule module;

    public ProvideLoadServiceProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.loads.LoadManager", true, "com.tordevio.app.AppModule", "provideLoadService");
      this.module = module;
      setLibrary(false);
    }

    @Override public LoadManager get() {
      return module.provideLoadService();
    }
  }

  /**
   * Keyed by the interface IConfig, so injection sites must request IConfig. A request for the
   * concrete class the module builds is a different key.
   */
  public static final class ProvideConfigurationProvidesAdapter extends ProvidesBinding<IConfig> implements Provider<IConfig> {
    private final AppModule module;

    public ProvideConfigurationProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.util.IConfig", true, "com.tordevio.app.AppModule", "provideConfiguration");
      this.module = module;
      setLibrary(false);
    }

    @Override public IConfig get() {
      return module.provideConfiguration();
    }
  }

  /**
   * Singleton binding for SessionManager. The class is also listed in INJECTS as a
   * members-injection entry point.
   */
  public static final class ProvideSessionManagerProvidesAdapter extends ProvidesBinding<SessionManager> implements Provider<SessionManager> {
    private final AppModule module;

    public ProvideSessionManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.auth.SessionManager", true, "com.tordevio.app.AppModule", "provideSessionManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public SessionManager get() {
      return module.provideSessionManager();
    }
  }

  /**
   * Singleton at the graph level, so the first bus obtained from the module is the one every later
   * injection receives.
   */
  public static final class ProvideEventBusProvidesAdapter extends ProvidesBinding<EventBus> implements Provider<EventBus> {
    private final AppModule module;

    public ProvideEventBusProvidesAdapter(AppModule module) {
      super("de.greenrobot.event.EventBus", true, "com.tordevio.app.AppModule", "provideEventBus");
      this.module = module;
      setLibrary(false);
    }

    @Override public EventBus get() {
      return module.provideEventBus();
    }
  }

  /**
   * The only adapter here with a dependency: building an ImageLoader needs the RequestQueue
   * binding.
   */
  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader> implements Provider<ImageLoader> {
    private final AppModule module;
    /**
     * Filled in by attach; stays null until Dagger links this binding.
     */
    private Binding<RequestQueue> queue;

    public ProvideImageLoaderProvidesAdapter(AppModule module) {
      super("com.android.volley.toolbox.ImageLoader", true, "com.tordevio.app.AppModule", "provideImageLoader");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Called by Dagger's Linker during linking, before any get. It looks up the RequestQueue
     * binding with AppModule as the requesting module and this class's loader. The cast is
     * unchecked because requestBinding returns a wildcard Binding.
     */
    @Override public void attach(Linker linker) {
      queue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", AppModule.class, getClass().getClassLoader());
    }

    /**
     * Reports the queue as a provision dependency, so graph validation sees ImageLoader depending
     * on RequestQueue. Nothing goes into injectMembersBindings because the provider method takes
     * only the queue.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(queue);
    }

    @Override public ImageLoader get() {
      // queue.get() goes through the singleton RequestQueue binding, so the loader wraps the same
      // queue every other injection receives. If get ran before attach, queue would be null and
      // this line would throw a NullPointerException.
      return module.provideImageLoader(queue.get());
    }
  }

  /**
   * Singleton binding for the Volley RequestQueue. ImageLoader's adapter reads it through the
   * Linker rather than calling the module directly.
   */
  public static final class ProvideRequestQueueProvidesAdapter extends ProvidesBinding<RequestQueue> implements Provider<RequestQueue> {
    private final AppModule module;

    public ProvideRequestQueueProvidesAdapter(AppModule module) {
      super("com.android.volley.RequestQueue", true, "com.tordevio.app.AppModule", "provideRequestQueue");
      this.module = module;
      setLibrary(false);
    }

    @Override public RequestQueue get() {
      // Called at most once per graph because of the singleton flag.
      return module.provideRequestQueue();
    }
  }

  /**
   * Keyed by the framework type android.app.Application. The module returns its stored application
   * instance.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<android.app.Application> implements Provider<android.app.Application> {
    private final AppModule module;

    public ProvideApplicationProvidesAdapter(AppModule module) {
      super("android.app.Application", true, "com.tordevio.app.AppModule", "provideApplication");
      this.module = module;
      setLibrary(false);
    }

    @Override public android.app.Application get() {
      return module.provideApplication();
    }
  }

  /**
   * Singleton binding for RateLoadManager; one instance per graph.
   */
  public static final class ProvideRateLoadManagerProvidesAdapter extends ProvidesBinding<RateLoadManager> implements Provider<RateLoadManager> {
    private final AppModule module;

    public ProvideRateLoadManagerProvidesAdapter(AppModule module) {
      super("com.eldanor.mobile.RateLoadManager", true, "com.tordevio.app.AppModule", "provideRateLoadManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public RateLoadManager get() {
      return module.provideRateLoadManager();
    }
  }

  /**
   * Singleton binding for BonusManager; one instance per graph.
   */
  public static final class ProvideBonusManagerProvidesAdapter extends ProvidesBinding<BonusManager> implements Provider<BonusManager> {
    private final AppModule module;

    public ProvideBonusManagerProvidesAdapter(AppModule module) {
      super("com.eldanor.mobile.BonusManager", true, "com.tordevio.app.AppModule", "provideBonusManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public BonusManager get() {
      return module.provideBonusManager();
    }
  }
}
