/*
 * Routes calls for many unrelated jobs through one class, using an integer kind that is fixed when
 * the object is built. Two untyped slots, first and second, hold whatever that kind needs. Some
 * constructors attach a codec-backed CallChannel to a messenger and install a handler on it;
 * others only store collaborators for later. onMessage decodes incoming bytes and hands them to
 * the handler kept in first, and replies return through a kind-1 wrapper or a MethodResult. Most
 * per-view platform-view commands mark the view active on the composition controller in second and
 * then delegate to the legacy controller in first. The companion object parses orientation, system
 * UI and chrome-style JSON, and reads or releases the AudioService foreground state by reflection.
 */
package unnamed

import android.app.ActivityManager
import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ryanheise.audioservice.AudioService
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock
import java.util.regex.Matcher
import kotlin.coroutines.coroutineContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Multi-purpose handler; [kind] selects which of the merged behaviours an instance performs.
 */
class PlatformChannelHandler : BinaryMessageReceiver, ReplyReceiver, ValueFlow, KeyResponder, CallHandler,
    PlatformViewCommands, PlatformViewAccessibility, SurfaceControlQuery {

    /**
     * Chosen by the constructor and never changed afterwards. Each override either branches on it
     * or assumes the first and second layout that the matching constructor set up. Calling a
     * method on an instance of the wrong kind fails with a ClassCastException at the first cast.
     */
    @JvmField
    val kind: Int

    /**
     * The type depends on kind. It holds the channel for the messenger constructor, a main-looper
     * Handler for kind 14, a Context for kind 16, the reply callback for kind 1, and the legacy
     * view controller for the platform-view methods.
     */
    @JvmField
    var first: Any? = null

    /**
     * The partner slot to first, also typed by kind. Examples are the CallChannel for kind 14, the
     * PermissionRequester for kind 16, the parent handler for kind 1, and the composition view
     * controller for the platform-view methods.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kind 20 listens on "flutter/platform" and kind 25 on "flutter/textinput". Every other kind
     * listens on "flutter/localization". All three use the JSON codec, and the channel is stored
     * in first before its handler is installed.
     */
    constructor(messenger: BinaryMessenger, kind: Int) {
        this.kind = kind
        when (kind) {
            20 -> {
                val callback = ChannelCallback(27, this)
                val channel = CallChannel(messenger, "flutter/platform", AppSettingsOpener.jsonCodec, null)
                first = channel
                channel.setHandler(callback)
            }
            25 -> {
                val callback = InputCallback(19, this)
                val channel = CallChannel(messenger, "flutter/textinput", AppSettingsOpener.jsonCodec, null)
                first = channel
                channel.setHandler(callback)
            }
            else -> {
                val callback = ChannelCallback(16, this)
                val channel = CallChannel(messenger, "flutter/localization", AppSettingsOpener.jsonCodec, null)
                first = channel
                channel.setHandler(callback)
            }
        }
    }

    /**
     * Leaves both slots null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Stores both slots exactly as given, with no checks.
     */
    constructor(first: Any?, second: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Kind 19. Stores host and callback, then sets callback.target to a new kind-26
     * ChannelCallback that wraps this instance, so the callback points back here.
     */
    constructor(host: HostController?, callback: ChannelCallback) {
        this.kind = 19
        this.first = host
        this.second = callback
        callback.target = ChannelCallback(26, this)
    }

    /**
     * Kind 16, the permission handler. The else branch of onMethodCall reads first as a nullable
     * Context and second as the PermissionRequester, so both slots must be set this way.
     */
    constructor(context: Context?, settingsOpener: AppSettingsOpener?, manager: PermissionRequester?, serviceChecker: ServiceChecker?) {
        this.kind = 16
        this.first = context
        this.second = manager
    }

    /**
     * Kind 14. The main-looper Handler in first lets onMethodCall move work to the main thread.
     * This instance becomes the handler of the media service channel, which is kept in second.
     */
    constructor(context: Context, messenger: BinaryMessenger) {
        this.kind = 14
        first = Handler(Looper.getMainLooper())
        val channel = CallChannel(messenger, "app.alvivan/media_service")
        second = channel
        channel.setHandler(this)
    }

    /**
     * Kind 8, used by handleEvent. first is the route that key maps are sent on. second is a
     * CodePointCombiner that receives the unicode character of every key-down and key-up event.
     */
    constructor(channel: KeyEventRoute?) {
        this.kind = 8
        second = CodePointCombiner()
        this.first = channel
    }

    /**
     * Kind 9. onMethodCall reads the target of the callback in second. first starts as an empty
     * HashMap and is the reply whenever that target is null.
     */
    constructor(callback: ChannelCallback?) {
        this.kind = 9
        this.second = callback
        first = HashMap<Any, Any>()
    }

    /**
     * Kind 18 gets a LongSparseArray and a PriorityQueue. Any other kind gets a ReentrantLock and
     * a LinkedHashMap; the kind-26 constructor builds a kind-3 instance this way.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            18 -> {
                first = LongSparseArray<Any>()
                second = PriorityQueue<Any>()
            }
            else -> {
                first = ReentrantLock()
                second = LinkedHashMap<Any, Any>()
            }
        }
    }

    /**
     * Kind 23. On API 33 and above the view is configured through Api33Helper before anything is
     * stored. This instance then registers itself as the callback's listener.
     */
    constructor(view: View, inputMethodManager: InputMethodManager?, callback: InputCallback) {
        this.kind = 23
        if (Build.VERSION.SDK_INT >= 33) {
            Api33Helper.configureView(view)
        }
        this.second = view
        this.first = inputMethodManager
        callback.listener = this
    }

    /**
     * Kind 26. first holds the callback, and second holds a fresh kind-3 instance carrying a
     * ReentrantLock and a LinkedHashMap.
     */
    constructor(callback: InputCallback?) {
        this.kind = 26
        val lockHolder = PlatformChannelHandler(3)
        this.first = callback
        second = lockHolder
    }

    /**
     * The arguments come as second and then first, the reverse of the slot names. onMessage builds
     * PlatformChannelHandler(1, this, reply), so a kind-1 wrapper has the parent in second and the
     * reply callback in first.
     */
    constructor(kind: Int, second: Any?, first: Any?) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * Kind 22. Only the package manager is kept, in first. The process-text channel uses the
     * standard codec and is not stored after its handler is set.
     */
    constructor(messenger: BinaryMessenger, packageManager: PackageManager?) {
        this.kind = 22
        val callback = InputCallback(7, this)
        this.first = packageManager
        CallChannel(messenger, "flutter/processtext", StandardCodecHolder.instance, null).setHandler(callback)
    }

    /**
     * Kind 11 keeps only the matcher.
     */
    constructor(matcher: Matcher?, text: String?) {
        this.kind = 11
        this.first = matcher
    }

    /**
     * Creates a PendingViewList in second on the first call and returns that same list afterwards.
     * second must therefore be null or already a PendingViewList, or the cast throws.
     */
    fun getPendingViews(): List<*> {
        if ((second as PendingViewList?) == null) {
            second = PendingViewList(this)
        }
        return second as PendingViewList
    }

    /**
     * A resultCode of 0 sends the typeface to the executor in second as TaggedTask(1). Any other
     * code sends a failure task carrying that code. Either way the callback in first is not called
     * from this method.
     */
    fun applyTypeface(result: TypefaceResult) {
        val executor = second as CallbackExecutor
        val callback = first as InputCallback
        val resultCode = result.resultCode
        if (resultCode == 0) {
            val typeface = result.typeface
            executor.execute(TaggedTask(1, callback, typeface))
            return
        }
        executor.execute(TypefaceFailureTask(callback, resultCode))
    }

    /**
     * Finds the factory through the registry of the host's controller. An unregistered viewType
     * throws before anything is added, so addView is only reached with a non-null factory.
     */
    override fun createPlatformView(request: ViewCreationRequest) {
        val registry = (((second as CompositionViewController).host.controller) as CompositionViewController).viewRegistry
        val viewType = request.viewType as String
        if (registry.factories.get(viewType) == null) {
            throw IllegalStateException("Trying to create a platform view of unregistered type: " + viewType)
        }
        (second as CompositionViewController).host.addView(request, registry.factories.get(viewType))
    }

    /**
     * Sets the flag on the controller reached through the legacy handler.
     */
    override fun synchronizeToNativeViewHierarchy(enabled: Boolean) {
        ((first as LegacyViewController).channelHandler.controller as LegacyViewController).syncToNativeHierarchy = enabled
    }

    /**
     * Both controllers get the same bridge object.
     */
    override fun attachAccessibility(bridge: io.flutter.view.AccessibilityBridge) {
        (first as LegacyViewController).accessibility.bridge = bridge
        (second as CompositionViewController).accessibility.bridge = bridge
    }

    /**
     * Like setDirection, resize, onTouch, clearFocus and dispose, this marks the view active on
     * the composition side before the legacy handler acts on it.
     */
    override fun offset(viewId: Int, top: Double, left: Double) {
        (second as CompositionViewController).markViewActive(viewId)
        (first as LegacyViewController).channelHandler.offset(viewId, top, left)
    }

    override fun setDirection(viewId: Int, direction: Int) {
        (second as CompositionViewController).markViewActive(viewId)
        (first as LegacyViewController).channelHandler.setDirection(viewId, direction)
    }

    /**
     * The answer comes only from the legacy controller. The composition side is only marked
     * active.
     */
    override fun usesVirtualDisplay(viewId: Int): Boolean {
        (second as CompositionViewController).markViewActive(viewId)
        return (first as LegacyViewController).usesVirtualDisplay(viewId)
    }

    override fun resize(request: ViewResizeRequest, callback: CoreSupport) {
        (second as CompositionViewController).markViewActive(request.viewId)
        (first as LegacyViewController).channelHandler.resize(request, callback)
    }

    /**
     * Unlike the per-view commands, this marks nothing active and passes the request straight to
     * the legacy handler.
     */
    override fun createHybridView(request: ViewCreationRequest) {
        (first as LegacyViewController).channelHandler.createHybridView(request)
    }

    /**
     * Marks the view active on both controllers, composition first.
     */
    override fun markViewActive(viewId: Int) {
        (second as CompositionViewController).markViewActive(viewId)
        (first as LegacyViewController).markViewActive(viewId)
    }

    /**
     * call is used as a plain holder: first is the method name and second is the arguments. Kind 9
     * answers the keyboard-state query, kind 14 answers the media service, and any other kind runs
     * the permission methods.
     */
    override fun onMethodCall(call: PlatformChannelHandler, result: MethodResult) {
        when (kind) {
            9 -> {
                // The target is nullable. When it is null, no route is attached yet.
                val channel = (second as ChannelCallback).target as MessageRoute?
                if (channel == null) {
                    // Replies with the map cached in first, which is the empty HashMap from
                    // construction until a snapshot has been taken.
                    result.success(first as Map<*, *>?)
                } else if ((call.first as String) != "getKeyboardState") {
                    result.notImplemented()
                } else {
                    try {
                        // Reads the pressed keys from the first element of the route payload and
                        // caches an unmodifiable view of them in first. Later calls with no route
                        // still return this last snapshot. If an IllegalStateException is thrown,
                        // first is left unchanged.
                        first = Collections.unmodifiableMap(((channel.payload as Array<*>)[0] as EmbedderKeyResponder).pressedKeys)
                    } catch (e: IllegalStateException) {
                        result.error("error", e.message, null)
                        return
                    }
                    result.success(first as Map<*, *>?)
                }
            }
            14 -> {
                // On the main thread the call runs directly. Otherwise a ServiceCallRunnable is
                // posted to the main-looper Handler kept in first.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    handleServiceStatus(call, result)
                } else {
                    (first as Handler).post(ServiceCallRunnable(this, call, result))
                }
            }
            else -> {
                // context can be null. Only checkServiceStatus and openAppSettings check it.
                val context = first as Context?
                val manager = second as PermissionRequester
                val method = call.first as String
                val arguments = call.second
                when (method) {
                    "checkServiceStatus" -> {
                        // The argument is read through toString and parsed as an int. Text that is
                        // not a number throws NumberFormatException out of this method.
                        val service = Integer.parseInt(arguments.toString())
                        if (context == null) {
                            Log.d("permissions_handler", "Context cannot be null.")
                            result.error("PermissionHandler.ServiceManager", "Android context cannot be null.", null)
                            return
                        }
                        // Services 3, 4 and 5 skip this block and share the location check below.
                        // Service 21 reports whether the Bluetooth adapter is enabled, as 1 or 0.
                        if (service != 3 && service != 4 && service != 5) {
                            if (service == 21) {
                                result.success(if ((context.getSystemService("bluetooth") as BluetoothManager).adapter.isEnabled) 1 else 0)
                                return
                            }
                            // The phone service answers 2 when the device cannot place calls at
                            // all: no telephony feature, no phone type, or no activity that
                            // handles CALL. It answers 0 when the SIM is not ready, and 1
                            // otherwise.
                            if (service == 8) {
                                val packageManager = context.packageManager
                                if (!packageManager.hasSystemFeature("android.hardware.telephony")) {
                                    result.success(2)
                                    return
                                }
                                val telephonyManager = context.getSystemService("phone") as TelephonyManager?
                                if (telephonyManager != null && telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                                    val intent = Intent("android.intent.action.CALL")
                                    // The URI is used only to ask which activities would handle a
                                    // CALL intent. No call is placed.
                                    intent.data = Uri.parse("tel:123123")
                                    // API 33 takes a flags object, while older releases take a
                                    // plain int of 0.
                                    val activities = if (Build.VERSION.SDK_INT >= 33) {
                                        packageManager.queryIntentActivities(intent, Api33Helper.resolveInfoFlags())
                                    } else {
                                        packageManager.queryIntentActivities(intent, 0)
                                    }
                                    if (activities.isEmpty()) {
                                        result.success(2)
                                        return
                                    }
                                    if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
                                        result.success(0)
                                        return
                                    }
                                    result.success(1)
                                    return
                                }
                                result.success(2)
                                return
                            }
                            // Service 16 always reports 1. Any service id not handled above
                            // reports 2.
                            if (service == 16) {
                                result.success(1)
                                return
                            }
                            result.success(2)
                            return
                        }
                        // Starts at 0. API 28 and above ask LocationManager directly. Older
                        // releases treat any nonzero location_mode setting as enabled, and if the
                        // setting is missing the value stays 0 after the stack trace is printed.
                        var locationEnabled = 0
                        if (Build.VERSION.SDK_INT >= 28) {
                            val locationManager = context.getSystemService(LocationManager::class.java)
                            if (locationManager != null) {
                                locationEnabled = if (locationManager.isLocationEnabled) 1 else 0
                            }
                        } else {
                            try {
                                if (Settings.Secure.getInt(context.contentResolver, "location_mode") != 0) {
                                    locationEnabled = 1
                                }
                            } catch (e: Settings.SettingNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                        result.success(locationEnabled)
                    }
                    "shouldShowRequestPermissionRationale" -> {
                        // Parsed the same way as the service id, so text that is not a number
                        // throws.
                        val permission = Integer.parseInt(arguments.toString())
                        val activity = manager.activity
                        if (activity == null) {
                            Log.d("permissions_handler", "Unable to detect current Activity.")
                            result.error("PermissionHandler.PermissionManager", "Unable to detect current Android Activity.", null)
                            return
                        }
                        // A null list means the id needs no Android permission, and an empty list
                        // means nothing is declared in the manifest. Both answer false, and
                        // otherwise only the first manifest name decides the result.
                        val names = PermissionUtils.getManifestNames(activity, permission)
                        if (names == null) {
                            Log.d("permissions_handler", "No android specific permissions needed for: " + permission)
                            result.success(false)
                            return
                        }
                        if (names.isEmpty()) {
                            Log.d(
                                "permissions_handler",
                                "No permissions found in manifest for: " + permission + " no need to show request rationale"
                            )
                            result.success(false)
                            return
                        }
                        result.success(RationaleHelper.shouldShowRationale(manager.activity, names.get(0) as String))
                    }
                    "checkPermissionStatus" -> {
                        result.success(manager.checkPermissionStatus(Integer.parseInt(arguments.toString())))
                    }
                    "openAppSettings" -> {
                        // Opens this package's details screen. NEW_TASK is required when starting
                        // an activity from a non-activity context. Any exception is reported as
                        // false, not as an error.
                        if (context == null) {
                            Log.d("permissions_handler", "Context cannot be null.")
                            result.error("PermissionHandler.AppSettingsManager", "Android context cannot be null.", null)
                            return
                        }
                        try {
                            val intent = Intent()
                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            intent.addCategory("android.intent.category.DEFAULT")
                            intent.data = Uri.parse("package:" + context.packageName)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            context.startActivity(intent)
                            result.success(true)
                        } catch (e: Exception) {
                            result.success(false)
                        }
                    }
                    "requestPermissions" -> {
                        // Answers each id right away, opens a settings screen for it, or queues
                        // its manifest names. The queued names are then requested in one batch
                        // with code 24. The reply is sent here only when nothing is left pending.
                        val list = arguments as List<*>
                        // The holder becomes manager.callback. The final reply goes through its
                        // target instead of through result directly.
                        val holder = CallbackHolder(result)
                        // Only one request may run at a time. This check comes before the activity
                        // check and before the reset below, so the maps of a running request are
                        // never overwritten.
                        if (manager.pendingCount > 0) {
                            result.error(
                                "PermissionHandler.PermissionManager",
                                "A request for permissions is already running, please wait for it to finish before doing another request (note that you can request multiple permissions at the same time).",
                                null
                            )
                            return
                        }
                        if (manager.activity == null) {
                            Log.d("permissions_handler", "Unable to detect current Activity.")
                            result.error("PermissionHandler.PermissionManager", "Unable to detect current Android Activity.", null)
                            return
                        }
                        // Resets all request state. This must happen before the loop, which both
                        // reads and writes these maps.
                        manager.callback = holder
                        manager.results = HashMap()
                        manager.rationales = HashMap()
                        manager.pendingCount = 0
                        val permissions = ArrayList<Any?>()
                        @Suppress("UNCHECKED_CAST")
                        for (permission in list as List<Int>) {
                            // A status of 1 is recorded straight away. containsKey keeps the first
                            // answer when the list repeats an id.
                            if (manager.checkPermissionStatus(permission) == 1) {
                                if (!manager.results.containsKey(permission)) {
                                    manager.results.put(permission, 1)
                                }
                                continue
                            }
                            val names = PermissionUtils.getManifestNames(manager.activity, permission)
                            if (names != null && !names.isEmpty()) {
                                // Ids that open settings screens pass their own action and request
                                // code to launchSpecialPermission. They are not added to
                                // permissions, and this loop does not raise pendingCount for them.
                                if (permission == 16) {
                                    manager.launchSpecialPermission("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", 209)
                                    continue
                                }
                                val sdkInt = Build.VERSION.SDK_INT
                                // Ids 22, 24 and 34 open screens only from API 30, 26 and 31. On
                                // older releases they fall through to the general path below and
                                // their manifest names are requested normally.
                                if (sdkInt >= 30 && permission == 22) {
                                    manager.launchSpecialPermission("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", 210)
                                    continue
                                }
                                if (permission == 23) {
                                    manager.launchSpecialPermission("android.settings.action.MANAGE_OVERLAY_PERMISSION", 211)
                                    continue
                                }
                                if (sdkInt >= 26 && permission == 24) {
                                    manager.launchSpecialPermission("android.settings.MANAGE_UNKNOWN_APP_SOURCES", 212)
                                    continue
                                }
                                if (permission == 27) {
                                    manager.launchSpecialPermission("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", 213)
                                    continue
                                }
                                if (sdkInt >= 31 && permission == 34) {
                                    manager.launchSpecialPermission("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", 214)
                                    continue
                                }
                                // Most ids queue all of their manifest names and raise
                                // pendingCount by the count. For example, an id with two names
                                // adds 2.
                                if (permission != 37 && permission != 0) {
                                    permissions.addAll(names)
                                    manager.pendingCount += names.size
                                    continue
                                }
                                // Ids 37 and 0 queue the calendar write and read pair when both
                                // are declared, adding 2 to pendingCount. Otherwise they are
                                // answered 0 with no request.
                                if (manager.calendarPermissionsDeclared()) {
                                    permissions.add("android.permission.WRITE_CALENDAR")
                                    permissions.add("android.permission.READ_CALENDAR")
                                    manager.pendingCount += 2
                                    continue
                                }
                                manager.results.put(permission, 0)
                                continue
                            }
                            // Ids with no manifest names are answered 0, except id 22 below API
                            // 30, which gets 2. An id that already has an answer is left alone.
                            if (!manager.results.containsKey(permission)) {
                                manager.results.put(permission, 0)
                                if (permission == 22 && Build.VERSION.SDK_INT < 30) {
                                    manager.results.put(permission, 2)
                                    continue
                                }
                                manager.results.put(permission, 0)
                            }
                        }
                        if (permissions.size > 0) {
                            // Converts the queued names to a String array for the system request.
                            val requested = permissions.toArray(arrayOfNulls<String>(0))
                            for (name in requested) {
                                // A rationale flag is stored for every queued name before the
                                // system dialog appears.
                                manager.rationales.put(name, RationaleHelper.shouldShowRationale(manager.activity, name))
                            }
                            val activity = manager.activity
                            // Indices of POST_NOTIFICATIONS entries on releases that predate that permission.
                            val skipped = HashSet<Int>()
                            for (index in requested.indices) {
                                // A null or empty name throws IllegalArgumentException. This
                                // happens before any request is made and leaves pendingCount
                                // raised.
                                if (TextUtils.isEmpty(requested[index])) {
                                    throw IllegalArgumentException(
                                        "Permission request for permissions " + Arrays.toString(requested) + " must not contain null or empty values"
                                    )
                                }
                                // Only releases below 33 skip POST_NOTIFICATIONS. On 33 and above
                                // it is requested like any other name.
                                if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(requested[index], "android.permission.POST_NOTIFICATIONS")) {
                                    skipped.add(index)
                                }
                            }
                            val size = skipped.size
                            // For example, three names with one skipped give an array of two. The
                            // loop below fills it with the remaining names in their original
                            // order.
                            val filtered = if (size > 0) arrayOfNulls<String>(requested.size - size) else requested
                            if (size > 0) {
                                // Skipped entries are answered here with the denied status that
                                // checkPermissionStatus gave them, and are no longer pending. When
                                // every entry was skipped, no system request is issued.
                                manager.results.put(17, 0)
                                manager.pendingCount -= size
                                if (size != requested.size) {
                                    var next = 0
                                    // next advances only for names that are kept, so filtered has
                                    // no gaps.
                                    for (index in requested.indices) {
                                        if (!skipped.contains(index)) {
                                            filtered[next] = requested[index]
                                            next++
                                        }
                                    }
                                    activity.requestPermissions(filtered, 24)
                                }
                            } else {
                                activity.requestPermissions(requested, 24)
                            }
                        }
                        // When every id was answered without a system request, for example because
                        // all were already granted, the callback replies now with the results map.
                        // Otherwise this method returns with the callback still stored on manager.
                        val callback = manager.callback
                        if (callback != null && manager.pendingCount == 0) {
                            val results = manager.results
                            (callback.target as MethodResult).success(results)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    override fun clearFocus(viewId: Int) {
        (second as CompositionViewController).markViewActive(viewId)
        (first as LegacyViewController).channelHandler.clearFocus(viewId)
    }

    override fun handleEvent(event: KeyEvent, callback: KeyEventCallback) {
        val action = event.action
        // Only key down and key up are forwarded. Any other action is reported unhandled at once
        // and sends nothing.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.onKeyEventHandled(false)
            return
        }
        // The combiner is fed on both key-down and key-up. Its result is sent as the "character"
        // field.
        val character = (second as CodePointCombiner).combine(event.unicodeChar)
        // Only down and up reach this line, so anything that is not down is up.
        val isKeyUp = action != KeyEvent.ACTION_DOWN
        val channel = first as KeyEventRoute
        // The callback is wrapped in a CallbackHolder, which is wrapped again for send. The reply
        // to the send reaches the callback only through these holders.
        val holder = CallbackHolder(callback)
        val route = channel.channel
        val map = HashMap<String, Any>()
        map["type"] = if (isKeyUp) "keyup" else "keydown"
        map["keymap"] = "android"
        map["flags"] = event.flags
        // plainCodePoint is the character with no meta keys applied, while codePoint uses the
        // event's current meta state.
        map["plainCodePoint"] = event.getUnicodeChar(0)
        map["codePoint"] = event.unicodeChar
        map["keyCode"] = event.keyCode
        map["scanCode"] = event.scanCode
        map["metaState"] = event.metaState
        map["character"] = character.toString()
        map["source"] = event.source
        map["deviceId"] = event.deviceId
        map["repeatCount"] = event.repeatCount
        route.send(map, CallbackHolder(holder))
    }

    override fun detachAccessibility() {
        (first as LegacyViewController).detachAccessibility()
        (second as CompositionViewController).detachAccessibility()
    }

    override fun onTouch(touch: ViewTouchEvent) {
        (second as CompositionViewController).markViewActive(touch.viewId)
        (first as LegacyViewController).channelHandler.onTouch(touch)
    }

    /**
     * Kind 2 handles basic messages, and every other kind handles method calls. In both cases the
     * handler is the object in first and the codec comes from the channel in second.
     */
    override fun onMessage(buffer: ByteBuffer, reply: BinaryReplyCallback) {
        when (kind) {
            2 -> {
                val channel = second as MessageRoute
                try {
                    (first as MessageReceiver).onMessage(
                        (channel.codec as MessageCoder).decode(buffer),
                        PlatformChannelHandler(1, this, reply)
                    )
                } catch (e: RuntimeException) {
                    // If the receiver throws, the error is logged and the caller still gets an
                    // empty reply, so it is not left waiting.
                    Log.e("BasicMessageChannel#" + (channel.label as String), "Failed to handle message", e)
                    reply.reply(null)
                }
            }
            else -> {
                val channel = second as CallChannel
                val codec = channel.codec as MethodCodec
                // Decoding happens outside the try block. A malformed call throws out of onMessage
                // instead of producing an error envelope.
                val call = codec.decodeMethodCall(buffer)
                try {
                    (first as CallHandler).onMethodCall(call, MethodResult(0, this, reply))
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#" + (channel.channelName as String?), "Failed to handle method call", e)
                    // The error envelope carries the exception message and its stack trace as
                    // text.
                    reply.reply(codec.encodeErrorEnvelope(e.message, Log.getStackTraceString(e)))
                }
            }
        }
    }

    override fun dispose(viewId: Int) {
        (second as CompositionViewController).markViewActive(viewId)
        (first as LegacyViewController).channelHandler.dispose(viewId)
    }

    /**
     * Delegates straight to the legacy handler. Nothing is marked active.
     */
    override fun createTextureView(request: ViewCreationRequest): Long {
        return (first as LegacyViewController).channelHandler.createTextureView(request)
    }

    override fun reply(message: Any?) {
        when (kind) {
            // Kind 1. Encodes the message with the parent's route codec and passes the bytes to
            // the stored reply callback.
            1 -> (first as BinaryReplyCallback).reply(
                (((second as PlatformChannelHandler).second as MessageRoute).codec as MessageCoder).encode(message)
            )
            else -> {
                val route = second as MessageRoute
                @Suppress("UNCHECKED_CAST")
                val queue = route.payload as ConcurrentLinkedQueue<Any?>
                val generation = first as ConfigGeneration
                // Removes this instance's config generation from the queue held in the route
                // payload.
                queue.remove(generation)
                if (!(route.payload as ConcurrentLinkedQueue<*>).isEmpty()) {
                    Log.e("SettingsChannel", "The queue becomes empty after removing config generation " + generation.generationNumber)
                }
            }
        }
    }

    override fun isSurfaceControlEnabled(): Boolean {
        // With no JNI handle attached the answer is false. Otherwise the native call decides.
        val flutterJni = (second as CompositionViewController).flutterJni
        if (flutterJni == null) {
            return false
        }
        return flutterJni.IsSurfaceControlEnabled()
    }

    override suspend fun collect(collector: ValueCollector) {
        when (kind) {
            5 -> {
                // Runs the start action through a safe collector, then collects the upstream flow.
                val safeCollector = SafeValueCollector(collector, coroutineContext)
                try {
                    (first as StartAction).run(safeCollector)
                } finally {
                    // The collector is released in finally, so this runs even if the start action
                    // throws.
                    safeCollector.releaseIntercepted()
                }
                (second as ValueFlow).collect(collector)
            }
            // Kind 6. Collects the upstream flow in first through a TransformingCollector that
            // pairs a fresh ValueRef with the transform held in second.
            6 -> {
                (first as PlatformChannelHandler).collect(TransformingCollector(ValueRef(), collector, second as TransformFunction))
            }
            else -> {
                // Collects until the predicate aborts; only this collector's abort is swallowed.
                val whileCollector = WhileCollector(second as ContinuePredicate, collector)
                try {
                    (first as PlatformChannelHandler).collect(whileCollector)
                } catch (e: AbortCollectionException) {
                    // The identity check rethrows aborts raised by other nested while-collectors,
                    // so only this collector's own abort ends collection quietly.
                    if (e.owner !== whileCollector) {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * second holds the call arguments. A null second gives null, and a Map or JSONObject is looked
     * up by key. Any other type calls failBadArguments and then returns null.
     */
    fun getValue(s: String): Any? {
        val arguments = second
        if (arguments == null) {
            return null
        }
        if (arguments is Map<*, *>) {
            return arguments[s]
        }
        if (arguments is JSONObject) {
            return arguments.opt(s)
        }
        CoreSupport.failBadArguments()
        return null
    }

    companion object {
        @JvmField
        var shared: PlatformChannelHandler? = null

        @JvmField
        var sharedState: StaticState? = null

        /**
         * Handles "releaseForeground" and "status", and reports every other method as not
         * implemented. Any Throwable, including reflection errors, becomes a success map with ok
         * set to false and the text "SimpleName: message", so the error path of result is never
         * used.
         */
        @JvmStatic
        fun handleServiceStatus(call: PlatformChannelHandler, result: MethodResult) {
            var map: Map<String, Any?>
            try {
                val method = call.first as String
                if (method == "releaseForeground") {
                    map = releaseForeground()
                } else {
                    if (method != "status") {
                        result.notImplemented()
                        return
                    }
                    map = foregroundStatus()
                }
            } catch (e: Throwable) {
                map = mapOf(
                    "ok" to false,
                    "error" to e.javaClass.simpleName + ": " + e.message
                )
            }
            result.success(map)
        }

        @JvmStatic
        fun releaseForeground(): Map<String, Any?> {
            // Reads AudioService's static "instance" field by reflection. A missing field throws
            // NoSuchFieldException, which the caller turns into an ok-false map.
            val instanceField = AudioService::class.java.getDeclaredField("instance")
            var wakeLockReleased = true
            instanceField.isAccessible = true
            var lock: PowerManager.WakeLock? = null
            val instance = instanceField.get(null)
            // Anything that is not a Service, including null, counts as no service, and the method
            // returns released false.
            val service: Service? = if (instance is Service) instance else null
            if (service == null) {
                return mapOf(
                    "ok" to true,
                    "released" to false,
                    "reason" to "no service"
                )
            }
            // DETACH leaves the notification on screen while the service leaves the foreground
            // state.
            service.stopForeground(Service.STOP_FOREGROUND_DETACH)
            val wakeLockField = AudioService::class.java.getDeclaredField("wakeLock")
            wakeLockField.isAccessible = true
            val wakeLock = wakeLockField.get(service)
            if (wakeLock is PowerManager.WakeLock) {
                lock = wakeLock
            }
            // The wake lock is released only if it is present and held. In any other case
            // wakeLockReleased is false, while released stays true because foreground was already
            // dropped.
            if (lock != null && lock.isHeld) {
                lock.release()
            } else {
                wakeLockReleased = false
            }
            return mapOf(
                "ok" to true,
                "released" to true,
                "wakeLockReleased" to wakeLockReleased
            )
        }

        @JvmStatic
        fun foregroundStatus(): Map<String, Any?> {
            val instanceField = AudioService::class.java.getDeclaredField("instance")
            instanceField.isAccessible = true
            val instance = instanceField.get(null)
            val service: Service? = if (instance is Service) instance else null
            // Reads foregroundServiceType, which exists from API 29. foreground is null when there
            // is no service or the release is older, and true for any nonzero type.
            val foreground: Boolean? = if (service != null && Build.VERSION.SDK_INT >= 29) {
                service.foregroundServiceType != 0
            } else {
                null
            }
            val info = ActivityManager.RunningAppProcessInfo()
            // Fills info with this process's own memory state, and only its importance is
            // returned.
            ActivityManager.getMyMemoryState(info)
            return mapOf(
                "ok" to true,
                "foreground" to foreground,
                "importance" to info.importance
            )
        }

        @JvmStatic
        fun decodeOrientations(handler: PlatformChannelHandler, array: JSONArray): Int {
            // Bits: 1 portraitUp, 4 portraitDown, 2 landscapeLeft, 8 landscapeRight.
            var mask = 0
            // Set after the first matched name, when mask holds only that name's bit. Later names
            // do not change it.
            var firstMask = 0
            var index = 0
            outer@ while (index < array.length()) {
                val name = array.getString(index)
                // Each value is turned into its encoded string. Any value outside 1 to 4 throws.
                for (value in EnumUtils.values(4)) {
                    val encoded = when (value) {
                        1 -> "DeviceOrientation.portraitUp"
                        2 -> "DeviceOrientation.portraitDown"
                        3 -> "DeviceOrientation.landscapeLeft"
                        4 -> "DeviceOrientation.landscapeRight"
                        else -> throw NullPointerException()
                    }
                    if (encoded == name) {
                        when (EnumUtils.ordinal(value)) {
                            0 -> mask = mask or 1
                            1 -> mask = mask or 4
                            2 -> mask = mask or 2
                            3 -> mask = mask or 8
                        }
                        if (firstMask == 0) {
                            firstMask = mask
                        }
                        index++
                        continue@outer
                    }
                }
                // An unknown name reports the failure and returns 0 at once, before any mask is
                // evaluated.
                CoreSupport.failNoSuchName(name, "No such DeviceOrientation: ")
                return 0
            }
            // An empty array leaves mask at 0, which gives an unspecified orientation.
            if (mask == 0) {
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            when (mask) {
                2 -> return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // A mixed set is resolved by the first listed orientation. Example:
                // [landscapeLeft, portraitUp] gives mask 3 and firstMask 2, so landscape.
                // [portraitUp, landscapeLeft] gives firstMask 1, which none of these checks match,
                // so the result is portrait.
                3, 6, 7, 9, 12, 13, 14 -> {
                    if (firstMask == 2) {
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                    if (firstMask == 4) {
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    }
                    if (firstMask == 8) {
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    }
                }
                // Single bits and opposite pairs map directly. For example, portraitUp with
                // portraitDown gives 5, user portrait, and both landscapes give 10, user
                // landscape.
                4 -> return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                5 -> return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                8 -> return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                10 -> return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                11 -> return ActivityInfo.SCREEN_ORIENTATION_USER
                15 -> return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            }
            // Mask 1, and mixed sets whose first name was portraitUp, end here as portrait.
            // Repeated names only set the same bit again.
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        /**
         * Matches each name against encodedName. Ordinals 0 and 1 add top or bottom overlays, and
         * duplicates are added again. An unknown name reports the failure and returns null, and an
         * empty array gives an empty list.
         */
        @JvmStatic
        fun decodeSystemUiOverlays(handler: PlatformChannelHandler, array: JSONArray): ArrayList<SystemUiOverlay>? {
            val list = ArrayList<SystemUiOverlay>()
            var index = 0
            outer@ while (index < array.length()) {
                val name = array.getString(index)
                for (overlay in SystemUiOverlay.values()) {
                    if (overlay.encodedName == name) {
                        when (overlay.ordinal) {
                            0 -> list.add(SystemUiOverlay.TOP_OVERLAYS)
                            1 -> list.add(SystemUiOverlay.BOTTOM_OVERLAYS)
                        }
                        index++
                        continue@outer
                    }
                }
                CoreSupport.failNoSuchName(name, "No such SystemUiOverlay: ")
                return null
            }
            return list
        }

        /**
         * The matched value's ordinals 0, 1 and 2 give 1, 2 and 3, and any other ordinal gives 4.
         * A null or unknown name matches nothing, reports the failure and returns 0.
         */
        @JvmStatic
        fun decodeSystemUiMode(handler: PlatformChannelHandler, name: String?): Int {
            for (value in EnumUtils.values(4)) {
                val encoded = when (value) {
                    1 -> "SystemUiMode.leanBack"
                    2 -> "SystemUiMode.immersive"
                    3 -> "SystemUiMode.immersiveSticky"
                    4 -> "SystemUiMode.edgeToEdge"
                    else -> throw NullPointerException()
                }
                if (encoded == name) {
                    return when (EnumUtils.ordinal(value)) {
                        0 -> 1
                        1 -> 2
                        2 -> 3
                        else -> 4
                    }
                }
            }
            CoreSupport.failNoSuchName(name, "No such SystemUiMode: ")
            return 0
        }

        /**
         * Every key is optional. isNull is true both when the key is missing and when it holds
         * JSON null. Missing colours and contrast flags become null, while missing brightness
         * becomes 0. A value of the wrong type makes getInt or getBoolean throw JSONException.
         */
        @JvmStatic
        fun decodeSystemChromeStyle(handler: PlatformChannelHandler, json: JSONObject): SystemChromeStyle {
            val statusBarColor: Int? = if (!json.isNull("statusBarColor")) json.getInt("statusBarColor") else null
            val statusBarIconBrightness = if (!json.isNull("statusBarIconBrightness")) {
                EnumUtils.brightnessFromName(json.getString("statusBarIconBrightness"))
            } else {
                0
            }
            val statusBarContrastEnforced: Boolean? = if (!json.isNull("systemStatusBarContrastEnforced")) {
                json.getBoolean("systemStatusBarContrastEnforced")
            } else {
                null
            }
            val navigationBarColor: Int? = if (!json.isNull("systemNavigationBarColor")) {
                json.getInt("systemNavigationBarColor")
            } else {
                null
            }
            val navigationBarIconBrightness = if (!json.isNull("systemNavigationBarIconBrightness")) {
                EnumUtils.brightnessFromName(json.getString("systemNavigationBarIconBrightness"))
            } else {
                0
            }
            val navigationBarDividerColor: Int? = if (!json.isNull("systemNavigationBarDividerColor")) {
                json.getInt("systemNavigationBarDividerColor")
            } else {
                null
            }
            val navigationBarContrastEnforced: Boolean? = if (!json.isNull("systemNavigationBarContrastEnforced")) {
                json.getBoolean("systemNavigationBarContrastEnforced")
            } else {
                null
            }
            return SystemChromeStyle(
                statusBarColor,
                statusBarIconBrightness,
                statusBarContrastEnforced,
                navigationBarColor,
                navigationBarIconBrightness,
                navigationBarDividerColor,
                navigationBarContrastEnforced
            )
        }

        /**
         * Builds a new map with the five editing fields under fixed keys. A null text is stored as
         * a null value, not left out.
         */
        @JvmStatic
        fun buildEditingState(
            text: String?,
            selectionBase: Int,
            selectionExtent: Int,
            composingBase: Int,
            composingExtent: Int
        ): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            map["text"] = text
            map["selectionBase"] = selectionBase
            map["selectionExtent"] = selectionExtent
            map["composingBase"] = composingBase
            map["composingExtent"] = composingExtent
            return map
        }
    }
}
