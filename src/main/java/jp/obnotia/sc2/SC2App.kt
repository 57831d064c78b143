/*
 * Serves as the process-wide entry point: it stores app settings, tracks whether the app is in the
 * foreground, and forwards calls to the API target classes. The Java-facing static methods in the
 * companion first check that `application` is set. They then queue work on a single-thread
 * scheduled executor or call a target directly, and use `getDelayTime` to choose between reporting
 * the real result and answering `true` early. `setupSDK` must run before anything that calls
 * `repository()`, because `repository()` reads the lateinit `application` and `appKey`. Activity
 * lifecycle callbacks count started activities, while a connectivity callback and a fixed-rate
 * timer refresh profile and in-app message data in the background.
 */
package jp.obnotia.sc2

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference
import java.util.Date
import java.util.ServiceLoader
import java.util.Timer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import jp.obnotia.sc2.api.CouponTarget
import jp.obnotia.sc2.api.CustomEventTarget
import jp.obnotia.sc2.api.DeviceTarget
import jp.obnotia.sc2.api.InAppMessageTarget
import jp.obnotia.sc2.api.ReportTarget
import jp.obnotia.sc2.api.UserProfileTarget
import jp.obnotia.sc2.api.apiCallbacks
import jp.obnotia.sc2.data.DeviceResponseModel
import jp.obnotia.sc2.data.InAppMessageResponse
import jp.obnotia.sc2.data.ReportRequestModel
import jp.obnotia.sc2.library.Library
import jp.obnotia.sc2.library.Module
import jp.obnotia.sc2.logger.LogLevel
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.PreferenceRepository
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.utilities.ActivityLifecycleCallback
import jp.obnotia.sc2.utilities.FunctionName
import jp.obnotia.sc2.utilities.Gender
import jp.obnotia.sc2.utilities.InAppMessageManager
import jp.obnotia.sc2.utilities.formatDateForStorage
import jp.obnotia.sc2.utilities.isPrimitiveOrDate
import jp.obnotia.sc2.utilities.minutesToMillisecond
import kotlin.concurrent.fixedRateTimer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * The constructor is private, so the only instance is `self` in the companion object, and every
 * field below is shared by all callers in the process.
 */
class SC2App private constructor() :
    ActivityLifecycleCallback() {

    /**
     * Assigned in setupSDK only when the context's applicationContext is an Application;
     * `isInitialized` and most static methods test this lateinit before doing any work.
     */
    lateinit var application: Application

    /**
     * Read by repository() on every call, so it must be assigned before the first repository()
     * call, or the lateinit access throws.
     */
    private lateinit var appKey: String

    /**
     * Filled through the companion's register(library), which drops a library whose name is
     * already present, so names stay unique.
     */
    internal val libraries = mutableListOf<Library>()

    /**
     * Modules are compared by equality when added but removed by name, so unregister drops every
     * module that shares the given module's name.
     */
    internal val modules = mutableListOf<Module>()

    /**
     * Set only at the end of a setupSDK run that got past both early returns and configured every
     * loaded library; later setupSDK calls return at once.
     */
    var isSDKInitialized = false
    var isDelaySendFcmToken = false
    /**
     * True while init's device call is in flight; getDelayTime returns 2 instead of 0 while it is
     * set.
     */
    var isProcessInit = false

    /**
     * Called synchronously with the event id by every setCustomEvent overload, before its request
     * is built.
     */
    private var onTriggerEvent: ((customEventId: String) -> Unit)? = null
    private var onAddFilterRegEx: ((rex: String) -> Unit)? = null
    /**
     * Receives the started-activity count: 1 when the app enters the foreground, 0 when it leaves
     * it.
     */
    private var onAppStateChange: ((activityReferences: Int) -> Unit)? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Kept so unregisterNetworkCallback can hand ConnectivityManager the same instance that was
     * registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var networkReceiver: BroadcastReceiver? = null

    /**
     * Only the companion's setInAppMessageCallback assigns this; other code can read it but not
     * set it.
     */
    var inAppMessageCallback: InAppMessageCallback? = null
        private set

    /// -----------------------------------------------------------------------------------------------------------------
    /// ActivityLifecycleCallback
    /// -----------------------------------------------------------------------------------------------------------------

    private var isActivityChangingConfigurations = false
    /**
     * Counts started minus stopped activities. Example: Activity A starts (1, foreground), A opens
     * B and B starts (2), A stops (1), B stops (0, background).
     */
    var activityReferences: Int = 0
        private set
    /**
     * Held weakly so this singleton does not keep a finished activity alive; get() returns null
     * once it is collected.
     */
    private var currentActivity: WeakReference<FragmentActivity>? = null

    /**
     * On each resume, asks the in-app message manager whether its settings are stale. If so, it
     * fetches them without forcing and without rescheduling the refresh timer.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        // A new repository is built for each check, so the manager sees the current stored
        // settings.
        val isRequireUpdate = InAppMessageManager.getInstance(repository()).requireUpdate()
        // update latest InAppMessage settings
        if (isRequireUpdate) {
            Logger.d("SC2-PN-SDK", "Timer has sleep! Force update in-app settings")
            getInAppMessageSettings(forceCall = false, resetTimer = false, callback = null)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        // Pre-increment, so the first start moves 0 to 1. A start after a configuration change
        // (flag still true) does not count as entering the foreground.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            // App enters foreground
            onAppStateChange?.let { it(activityReferences) }
            Logger.d("SC2-PN-SDK", "AppState foreground")
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // Recorded on every stop so the start that follows can tell a configuration-change restart
        // from a real return. Example: on rotation the old activity stops with the flag true and
        // the count drops to 0, but no background callback fires; the new activity then starts at
        // 1, again with no callback.
        isActivityChangingConfigurations = activity.isChangingConfigurations
        // Pre-decrement, so the stop that brings the count to 0 fires the background callback
        // unless the stopping activity is changing configuration.
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            // App enters background
            onAppStateChange?.let { it(activityReferences) }
        }
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// Setup
    /// -----------------------------------------------------------------------------------------------------------------

    fun setupSDK(
        context: Context, appKey: String, useAdsID: Boolean,
        userId: String?, currentActivity: Activity? = null
    ) {
        // A repeated call leaves all settings untouched; init still goes on to make its device
        // call in that case, because isSDKInitialized stays true.
        if (isSDKInitialized) {
            return
        }

        // Application
        val appContext = context.applicationContext
        // Lifecycle callbacks are registered before the key check so activity counting starts as
        // soon as the Application is known.
        if (appContext is Application) {
            application = appContext
            application.registerActivityLifecycleCallbacks(this)
        } else {
            Logger.i(
                tag,
                "Application context is not an Application instance."
            )
            return
        }
        // With an empty key the registration above is undone, leaving application set but
        // isSDKInitialized false, so init reports failure.
        if (appKey.isEmpty()) {
            Logger.i(tag, "AppKey does not exist.")
            application.unregisterActivityLifecycleCallbacks(this)
            return
        }
        // store app settings
        self.appKey = appKey
        // appKey must already be assigned here, because repository() builds its store from it.
        repository().apply {
            put("APP_KEY", self.appKey)
            // deleteDataWhenChangeUser compares against the stored MID, so it must run before MID
            // is overwritten; otherwise the two ids would always match and nothing would be
            // cleared.
            userId?.let {
                deleteDataWhenChangeUser(userId = it)
                put("MID", it)
            }
            put("USE_ADS_ID", useAdsID)
        }

        Logger.v(tag, "load libraries")
        // Discovers every Library implementation declared for ServiceLoader on the classpath;
        // providers are instantiated lazily while iterating.
        val librariesIterator = ServiceLoader.load(Library::class.java)

        // Stored before the libraries are configured, so configure can already read the current
        // activity.
        currentActivity?.let { setCurrentActivity(it) }
        Logger.v(
            tag, "loaded libraries: ${librariesIterator.count()}. start configure."
        )
        // configure runs even when register drops the library as a duplicate name.
        for (library in librariesIterator) {
            register(library = library)
            library.configure(app = self)
        }
        // Marked initialized before the connectivity setup below.
        isSDKInitialized = true
        connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From here on, every network that gains internet capability triggers syncData.
        registerNetworkCallback()
    }

    /**
     * True when a visitor id is stored.
     */
    fun checkExitVisitor(): Boolean {
        return repository().get("VISITOR_ID", "").isNotEmpty()
    }

    /**
     * Seconds to wait before a call runs. Example: with a stored VISITOR_ID and no init in
     * progress this is 0 and callers report the real result; with no VISITOR_ID, or during init,
     * it is 2 and callers report success immediately.
     */
    fun getDelayTime(): Int {
        return if (checkExitVisitor() && !isProcessInit) 0 else 2
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// Shared Preference
    /// -----------------------------------------------------------------------------------------------------------------

    fun repository(namespace: String = ""): Repository {
        // A new PreferenceRepository is built on each call; namespace defaults to empty, and both
        // lateinit fields must be set.
        return PreferenceRepository(application, appKey = appKey, namespace = namespace)
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// Modules management
    /// -----------------------------------------------------------------------------------------------------------------

    fun register(module: Module) {
        Logger.i(tag, "Register module: ${module::class.java.name}(${module.name})")
        // Equality check, so an equal module is not added twice, while a different module with the
        // same name is still added.
        if (modules.any { it == module }) {
            return
        }
        modules.add(module)
    }

    fun unregister(module: Module) {
        Logger.i(tag, "Unregister module: ${module.name}")
        // Removes by name, so one call removes all modules sharing that name.
        modules.removeAll { it.name == module.name }
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// App key
    /// -----------------------------------------------------------------------------------------------------------------

    fun setAppKey(appKey: String) {
        // Later repository() calls are built with this key, including those made by in-flight
        // scheduled tasks.
        self.appKey = appKey
    }

    fun getAppKey(): String {
        return self.appKey
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// Activity
    /// -----------------------------------------------------------------------------------------------------------------

    fun getCurrentActivity(): Activity? {
        // Null if no activity was stored or the stored one has been collected.
        return currentActivity?.get()
    }

    fun setCurrentActivity(activity: Activity) {
        // Non-FragmentActivity activities are ignored, and the previous reference is kept.
        if (activity is FragmentActivity) {
            currentActivity = WeakReference(activity)
        }
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// Network status
    /// -----------------------------------------------------------------------------------------------------------------

    private fun registerNetworkCallback() {
        // Matches only networks with internet capability.
        val networkRequestBuilder = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Runs on a ConnectivityManager callback thread, not the main thread.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // Gives a pending profile sync another chance once connectivity is back.
                syncData()
            }
        }

        connectivityManager?.registerNetworkCallback(
            networkRequestBuilder.build(),
            networkCallback!!
        )
    }

    private fun unregisterNetworkCallback() {
        // Does nothing if no callback was ever registered.
        networkCallback?.let {
            connectivityManager?.unregisterNetworkCallback(it)
        }
    }

    private fun syncData () {
        // sync data module UserProfile
        val isSyncProfile = repository().get("KEY_NEED_SYNC_PROFILE", false)
        // The flag is read from the default namespace, and a sync starts only when it is true.
        if (isSyncProfile) {
            UserProfileTarget(repository = repository()).syncData()
        }
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// Custom Event setting
    /// -----------------------------------------------------------------------------------------------------------------

    fun setTriggerEvent(onTriggerEvent: (customEventId: String) -> Unit) {
        // Replaces any earlier handler; only one is kept.
        this.onTriggerEvent = onTriggerEvent
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// In-app setting
    /// -----------------------------------------------------------------------------------------------------------------

    fun setOnAddFilterRegex(addRegex: (rex: String) -> Unit) {
        // Replaces any earlier handler; addRegex forwards to it.
        onAddFilterRegEx = addRegex
    }

    fun addRegex(rexString: String) {
        // If no handler is set, the regex is dropped silently.
        onAddFilterRegEx?.let {
            it(rexString)
        }
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// App State setting
    /// -----------------------------------------------------------------------------------------------------------------

    fun setAppStateChange(onStateChange: (activityReferences: Int) -> Unit) {
        // Replaces any earlier listener; it is called from onActivityStarted and
        // onActivityStopped.
        onAppStateChange = onStateChange
    }

    /// -----------------------------------------------------------------------------------------------------------------
    /// Singleton
    /// -----------------------------------------------------------------------------------------------------------------

    companion object {
        private const val tag = "SC2-PN-SDK"

        /**
         * Created eagerly when the companion is initialized, so every static method works on the
         * same instance.
         */
        @Suppress("RedundantVisibilityModifier")
        val self = SC2App()

        /**
         * True once setupSDK has stored an Application, even if it later returned because the app
         * key was empty.
         */
        val isInitialized: Boolean
            get() = self::application.isInitialized

        /**
         * Unknown JSON keys are ignored and default values are written when encoding, so extra
         * server fields do not fail decoding.
         */
        private val jsonParser = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        // timer that periodically refreshes in-app messaging settings
        private var timer: Timer? = null

        /**
         * One worker thread, so scheduled tasks from init, renewVisitorId and setUserId run one at
         * a time in order of their due time.
         */
        private val executors = Executors.newSingleThreadScheduledExecutor()

        @JvmStatic
        @JvmOverloads
        fun init(context: Context,
                 appKey: String,
                 userId: String? = null,
                 useAdsID: Boolean = false,
                 callback: OnCompleteCallback? = null) {
            // Setup runs on the executor thread with no delay, so the caller returns before setup
            // finishes.
            executors.schedule({
                Logger.i(tag, "----------SC2 SDK----------")
                Logger.i(tag, "setup!")
                self.setupSDK(context, appKey, useAdsID, userId)
                // Failure here means the context was not an Application or the key was empty; the
                // device call is skipped.
                if (!self.isSDKInitialized) {
                    callback?.onCompleted(false)
                    return@schedule
                }

                // Makes getDelayTime return 2 until the device call's callback clears it, so other
                // calls made meanwhile answer early.
                self.isProcessInit = true
                val repository = self.repository()
                DeviceTarget(context, repository).call({
                    // On success, the two flags are written before the callback so a listener sees
                    // them already stored.
                    if (it.isSucceeded) {
                        repository.apply {
                            put("KEY_NEED_CLEAR_DB_WHEN_INIT", false)
                            put("IS_INITIALIZED", true)
                        }
                        callback?.onCompleted(true)
                    } else {
                        callback?.onCompleted(false)
                    }
                    self.isProcessInit = false
                }, FunctionName.INIT)
            }, 0, TimeUnit.SECONDS)
        }

        /**
         * Renew visitor id
         * **/
        @JvmStatic
        fun renewVisitorId(userId: String? = null, callback: OnCompleteCallback? = null) {
            // Before setupSDK has stored an Application there is no repository, so this fails at
            // once.
            if (!self::application.isInitialized) {
                callback?.onCompleted(false)
                return
            }
            // The delay is computed on the calling thread, before anything is scheduled.
            val delayTime = self.getDelayTime()
            if (delayTime > 0) {
                // With a delay, success is reported now and the later device result is not
                // reported to the caller.
                callback?.onCompleted(true)
            }
            executors.schedule({
                // Read when the task runs, so a visitor id stored during the delay is seen.
                val visitorId = self.repository().get("VISITOR_ID", "")
                if (visitorId.isEmpty()) {
                    Logger.d(tag, "Cannot create new visitorId because current visitorId does not exist!")
                    return@schedule
                }

                // remove user id
                userId?.let { deleteDataWhenChangeUser(it) }
                // MID is always removed, so a null userId leaves no MID stored; a non-null one
                // replaces it.
                self.repository().remove("MID")
                if (userId != null) {
                    self.repository().put("MID", userId)
                }

                // get new visitor id and save old visitor id
                val target = DeviceTarget(
                    application = self.application,
                    repository = self.repository(),
                    oldVisitorId = visitorId
                )
                // The old visitor id is passed to DeviceTarget above, and the result is only
                // reported when no early answer was given.
                target.call({
                    if (it.isSucceeded && delayTime == 0) {
                        callback?.onCompleted(true)
                    } else if(delayTime == 0) {
                        callback?.onCompleted(false)
                    }
                }, FunctionName.RENEW_VISITOR_ID)
            }, delayTime.toLong(), TimeUnit.SECONDS)
        }

        @JvmStatic
        fun setUserId(userId: String, callback: OnCompleteCallback? = null) {
            // Fails at once before setupSDK has stored an Application.
            if (!self::application.isInitialized) {
                callback?.onCompleted(false)
                return
            }
            // Runs before MID is replaced, so the comparison sees the previous user.
            deleteDataWhenChangeUser(userId)
            self.repository().remove("MID")
            self.repository().put("MID", userId)
            // MID is already updated synchronously above, whatever the delay turns out to be.
            val delayTime = self.getDelayTime()
            if (delayTime > 0) {
                callback?.onCompleted(true)
            }
            executors.schedule({
                val visitorId = self.repository().get("VISITOR_ID", "")
                // Without a visitor id no device call is made; failure is reported only if no
                // early success was already sent.
                if (visitorId.isEmpty()) {
                    Logger.d(tag, "Cannot create new visitorId because current visitorId does not exist!")
                    if (delayTime == 0) {
                        callback?.onCompleted(false)
                    }
                    return@schedule
                }
                val target = DeviceTarget(application = self.application,
                    repository = self.repository(),)
                // Reports the device call result only when delayTime is 0, since otherwise success
                // was already sent.
                target.call({
                    if (it.isSucceeded && delayTime == 0) {
                        callback?.onCompleted(true)
                    } else if(delayTime == 0) {
                        callback?.onCompleted(false)
                    }
                }, FunctionName.SET_USER_ID)
            }, delayTime.toLong(), TimeUnit.SECONDS)
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// Library
        /// -----------------------------------------------------------------------------------------------------------------

        @JvmStatic
        fun register(library: Library) {
            Logger.i(
                tag,
                "Register library: ${library.name}, ${library.version}, ${library.isPublic}"
            )
            // Deduplicated by name, unlike module registration, which compares by equality.
            if (self.libraries.any { it.name == library.name }) {
                return
            }
            self.libraries.add(library)
        }

        @JvmStatic
        fun unregister(library: Library) {
            Logger.i(tag, "Unregister library: ${library.name}")
            // Removes every library sharing the name.
            self.libraries.removeAll { it.name == library.name }
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// LogLevel
        /// -----------------------------------------------------------------------------------------------------------------


        @JvmStatic
        fun setLogLevel(level: LogLevel) {
            // Works before setup too, since it only touches Logger.
            Logger.logLevel = level
            Logger.d(tag, "LogLevel: $level")
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// Advertising ID setting
        /// -----------------------------------------------------------------------------------------------------------------

        @JvmStatic
        fun setAdvertisingIdOptOut(enabled: Boolean) {
            // Ignored before setupSDK has stored an Application.
            if (!self::application.isInitialized) {
                return
            }
            Logger.d(tag, "enabled: $enabled")
            self.repository().put("ENABLED_AD_TRACKING", enabled)
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// Custom Event setting
        /// -----------------------------------------------------------------------------------------------------------------

        @JvmStatic
        fun setCustomEvent(eventId: String,
                           listener: EventCallback? = null) {
            // Without an Application the call returns without notifying the listener.
            if (!self::application.isInitialized) {
                return
            }
            Logger.d(tag, "eventId: $eventId")
            var mListener = listener
            val delayTime = self.getDelayTime()
            // With a delay, the listener gets success now and is not told the real result later.
            if (delayTime > 0) {
                mListener?.onSuccess(true)
            }
            // handle trigger
            self.onTriggerEvent?.let {
                it(eventId)
            }
            val target = CustomEventTarget(
                context = self.application, repository = self.repository(),
                eventId = eventId, name = null, value = null
            )
            // delayTime is handed to CustomEventTarget along with the callback, and the listener
            // is notified from the callback only when no early answer was given.
            target.call(apiCallbacks {
                if (delayTime == 0) {
                    mListener?.onSuccess(it.isSucceeded)
                }
            }, delayTime)
        }

        @JvmStatic
        fun setCustomEvent(eventId: String,
                           name: String? = null,
                           value: String? = null,
                           listener: EventCallback? = null) {
            if (!self::application.isInitialized) {
                return
            }
            Logger.d(tag, "eventId: $eventId, name: $name, value: $value")
            var mListener = listener
            // A null name or value becomes an empty array, while the first overload passes null
            // instead.
            val names = if (name == null) {
                arrayOf<String>()
            } else {
                arrayOf(name)
            }
            val values = if (value == null) {
                arrayOf<String>()
            } else {
                arrayOf(value)
            }
            val delayTime = self.getDelayTime()
            if (delayTime > 0) {
                mListener?.onSuccess(true)
            }
            // handle trigger
            self.onTriggerEvent?.let {
                it(eventId)
            }
            val target = CustomEventTarget(
                context = self.application, repository = self.repository(),
                eventId = eventId, name = names, value = values
            )
            target.call(apiCallbacks {
                if (delayTime == 0) {
                    mListener?.onSuccess(it.isSucceeded)
                }
            }, delayTime)
        }

        @JvmStatic
        fun setCustomEvent(eventId: String,
                           events: Map<String, String>? = null,
                           listener: EventCallback? = null) {
            if (!self::application.isInitialized) {
                return
            }
            val names = mutableListOf<String>()
            val values = mutableListOf<String>()
            var mListener = listener
            // Names and values are added pairwise in the map's iteration order, so index i in each
            // list belongs to the same entry; a null map gives two empty arrays.
            events?.forEach { (name, value) ->
                names.add(name)
                values.add(value)
            }
            Logger.d(tag, "eventId: $eventId, name: $names, value: $values")
            val delayTime = self.getDelayTime()
            if (delayTime > 0) {
                mListener?.onSuccess(true)
            }
            // handle trigger
            self.onTriggerEvent?.let {
                it(eventId)
            }
            val target = CustomEventTarget(
                context = self.application, repository = self.repository(),
                eventId = eventId, name = names.toTypedArray(),
                value = values.toTypedArray()
            )
            target.call(apiCallbacks {
                if (delayTime == 0) {
                    mListener?.onSuccess(it.isSucceeded)
                }
            }, delayTime)
        }


        @JvmStatic
        fun setCustomEvent(eventId: String,
                           name: Array<String>? = null,
                           value: Array<String>? = null,
                           listener: EventCallback? = null) {
            if (!self::application.isInitialized) {
                return
            }
            Logger.d(tag, "eventId: $eventId, name: $name, value: $value")
            var mListener = listener
            val delayTime = self.getDelayTime()
            if (delayTime > 0) {
                mListener?.onSuccess(true)
            }
            // handle trigger
            self.onTriggerEvent?.let {
                it(eventId)
            }
            // The arrays are passed as given, so they may be null or of different lengths.
            val target = CustomEventTarget(
                context = self.application, repository = self.repository(),
                eventId = eventId, name = name,
                value = value
            )
            target.call(apiCallbacks {
                if (delayTime == 0) {
                    mListener?.onSuccess(it.isSucceeded)
                }
            }, delayTime)
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// AttributionReport Event
        /// -----------------------------------------------------------------------------------------------------------------

        @JvmStatic
        fun setEvent(intent: Intent?, eventId: String,  listener: EventCallback? = null) {
            if (!self::application.isInitialized) {
                return
            }
            var reportRequest: ReportRequestModel? = null
            Logger.d(tag, "intent: ${intent?.toString()}")
            var mListener = listener
            val extras = intent?.extras
            // Only an intent with extras is parsed; otherwise reportRequest stays null and the
            // report is still sent.
            if (intent != null && extras != null) {
                // A missing "event" extra aborts with onFailed, and no request is made.
                val event = extras.get("event") ?: let {
                    mListener?.onFailed("Cancel the process because the Payload [event] Body does not exist")
                    return
                }
                // The extra's string form is decoded as JSON, and a decoding error propagates out
                // of this call.
                val eventData = jsonParser.decodeFromString<ReportRequestModel>(event.toString())
                reportRequest = eventData
            }
            val delayTime = self.getDelayTime()
            if (delayTime > 0) {
                mListener?.onSuccess(true)
            }
            // reportRequest is null whenever the intent or its extras were missing.
            val target = ReportTarget(
                context = self.application,
                repository = self.repository(),eventId = eventId,
                reportRequest = reportRequest
            )
            target.call(apiCallbacks {
                if (delayTime == 0) {
                    mListener?.onSuccess(it.isSucceeded)
                }
            }, delayTime)
        }

        @JvmStatic
        fun setEvent(eventId: String,
                     scheduleId: String,
                     id: String? = null,
                     listener: EventCallback? = null) {
            if (!self::application.isInitialized) {
                return
            }
            Logger.d(tag, "eventId: $eventId, scheduleId: $scheduleId, id: $id")
            var mListener = listener
            val delayTime = self.getDelayTime()
            if (delayTime > 0) {
                mListener?.onSuccess(true)
            }
            val target = ReportTarget(context = self.application,
            repository = self.repository(),
            eventId = eventId)
            // scheduleId and id are passed per call rather than through the constructor.
            target.call(scheduleId, id, apiCallbacks {
                if (delayTime == 0) {
                    mListener?.onSuccess(it.isSucceeded)
                }
            }, delayTime)
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// Connectivity Status setting
        /// -----------------------------------------------------------------------------------------------------------------

        @JvmStatic
        fun setConnectivityStatus(enabled: Boolean) {
            if (!self::application.isInitialized) {
                return
            }
            Logger.d(tag, "setConnectivityStatus: $enabled")
            // Only stored here; nothing in this class reads ENABLED_CONNECTIVITY.
            self.repository().put("ENABLED_CONNECTIVITY", enabled)
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// UserProfile setting
        /// -----------------------------------------------------------------------------------------------------------------

        @JvmStatic
        fun setUserProfile(gender: Gender? = null,
                           birthDay: Date? = null,
                           options: HashMap<String, Any>? = null) {
            if (!self::application.isInitialized) {
                return
            }
            // Finds the first option whose value fails isPrimitiveOrDate or whose key is empty.
            val invalidEntry = options?.entries?.firstOrNull {
                !isPrimitiveOrDate(it.value) || it.key.isEmpty()
            }

            // Throws IllegalArgumentException naming that entry before any conversion or request.
            require(invalidEntry == null) {
                "Invalid option entry: key='${invalidEntry?.key}', value='${invalidEntry?.value}'"
            }

            // Date option values are converted with formatDateForStorage and other values are
            // kept; birthDay itself is passed on as a Date. Null options stay null.
            val mOptions = options?.map {
                val value = if (it.value is Date) {
                    (it.value as Date).formatDateForStorage()
                } else {
                    it.value
                }
                it.key to value
            }?.toMap(HashMap<String, Any>())

            val delayTime = self.getDelayTime()
            val repository = self.repository()
            val target = UserProfileTarget(repository = repository)

            // The result is ignored, because the callback is empty.
            target.call(gender, birthDay, mOptions, apiCallbacks {}, delayTime)
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// Handle InApp Message
        /// -----------------------------------------------------------------------------------------------------------------

        @JvmStatic
        fun setInAppMessageCallback(callback: InAppMessageCallback) {
            // Overwrites any earlier callback on the shared instance.
            self.inAppMessageCallback = callback
        }

        @JvmStatic
        fun addOpenUrlFilterRegex(rex: String) {
            // Forwarded to whatever handler setOnAddFilterRegex installed.
            self.addRegex(rex)
        }

        /// -----------------------------------------------------------------------------------------------------------------
        /// Handle internal
        /// -----------------------------------------------------------------------------------------------------------------

        internal fun setInAppMessageModule(deviceResponse: DeviceResponseModel, resetTimer: Boolean, callback: OnCompleteCallback?) {
            // A missing config or flag counts as disabled.
            val isInAppFunction = deviceResponse.config?.inAppMessageFunction ?: false
            if (isInAppFunction) {
                Logger.d(tag, "In-app messaging is enabled!. Start getting in-app messaging settings.")
                // Get in app settings if user enable this function and add callback after finish
                getInAppMessageSettings(true, resetTimer, callback)
            } else {
                // When disabled, completion is reported as success and the refresh timer is
                // cancelled.
                callback?.onCompleted(true)
                timer?.cancel()
                Logger.d(tag, "In-app messaging is disabled!.")
            }
        }

        /**
         * Fetches settings through InAppMessageTarget and stores any response body in
         * InAppMessageManager. The manager is given a rescheduling lambda, and the timer is
         * rescheduled on success when resetTimer is set.
         */
        fun getInAppMessageSettings(forceCall: Boolean, resetTimer: Boolean, callback: OnCompleteCallback?) {
            // Get in app settings
            val target = InAppMessageTarget(
                context = self.application,
                repository = self.repository()
            )
            target.getInAppMessage(forceCall, apiCallbacks {
                // The body is decoded only when a response exists, and a decoding error
                // propagates.
                it.response?.let { response ->
                    InAppMessageManager.getInstance(self.repository()).setInAppMessageSettings(
                        jsonParser.decodeFromString<InAppMessageResponse>(response.body), resetTimer
                    ) { minutes -> scheduleUpdateInAppSettings(minutes) }
                }
                val isSuccess = it.isSucceeded
                // Callers passing resetTimer false, such as the timer itself and
                // onActivityResumed, do not reschedule here.
                if (isSuccess && resetTimer) {
                    val updateTime = InAppMessageManager.getInstance(self.repository()).getUpdateTime()
                    scheduleUpdateInAppSettings(updateTime)

                }
                // The callback receives the target's success flag, whether or not a body was
                // decoded.
                callback?.onCompleted(isSuccess)
            })
        }

        private fun scheduleUpdateInAppSettings(periodMinute: Int) {
            // The old timer is always cancelled, so a non-positive period stops refreshing
            // entirely.
            timer?.cancel()

            Logger.d(tag, "Schedule a timer to update In-app messaging settings every $periodMinute minute(s)!")
            // Refresh in-app settings every periodMinute minutes
            if (periodMinute > 0) {
                val period = minutesToMillisecond(periodMinute)
                // The first run comes one period after scheduling and then repeats every period;
                // the thread is not a daemon.
                timer = fixedRateTimer(name = "in-app-timer", daemon = false, initialDelay = period, period = period) {
                    Logger.d(tag, "Timer has active! Force update in-app settings")
                    // Forces the fetch but passes resetTimer false, so the timer does not
                    // reschedule itself from this branch.
                    getInAppMessageSettings(forceCall = true, resetTimer = false, callback = null)
                }
            }
        }

        internal fun checkStampCoupon(oldVisitorId: String) {
            val target = CouponTarget(
                context = self.application,
                repository = self.repository()
            )
            // The coupon lookup result is ignored, because the callback is empty.
            target.getStampByVisitorId(oldVisitorId, apiCallbacks {})
        }

        private fun deleteDataWhenChangeUser(userId: String) {
            val currentUserId = self.repository().get(key = "MID", defaultValue = "")
            // Example: stored MID "u1" and new id "u2" clear the three keys, while "u1" again
            // keeps them.
            if (currentUserId != userId) {
                self.repository().remove(key = "USER_REQUEST")
                self.repository().remove(key = "USER_REQUEST_OPTIONS")
                self.repository().remove(key = "KEY_NEED_SYNC_PROFILE")
            }
        }
    }
}
