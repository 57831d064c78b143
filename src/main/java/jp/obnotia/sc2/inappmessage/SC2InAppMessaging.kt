/*
 * Shows in-app message dialogs for an SC2App host. App events are matched to stored messages;
 * messages with no delay are queued and shown one after another on the current FragmentActivity,
 * and delayed ones are scheduled through WorkManager and shown when showInAppMessageDialog is
 * called. A static self reference, set in configure, links the companion entry points
 * (triggerEvent, showInAppMessageDialog and showMessageByIndex) to the configured instance, its
 * app, its activity reference and its per-id occurrence counts. Showing is chained: each dialog's
 * onClose calls showMessageByIndex for the next index, and when a list runs out the manager's
 * queue moves on to the next waiting list. A clicked link goes to the host's InAppMessageCallback
 * when it matches a registered regex, and opens in a browser otherwise.
 */
package jp.obnotia.sc2.inappmessage

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import jp.obnotia.sc2.InAppMessageCallback
import jp.obnotia.sc2.OnCompleteCallback
import jp.obnotia.sc2.SC2App
import jp.obnotia.sc2.api.InAppMessageTarget
import jp.obnotia.sc2.data.ButtonMessage
import jp.obnotia.sc2.data.ImageMessage
import jp.obnotia.sc2.data.InAppMessage
import jp.obnotia.sc2.data.TextMessage
import jp.obnotia.sc2.inappmessage.helper.InAppMessageListener
import jp.obnotia.sc2.inappmessage.helper.ShowDialogWorker
import jp.obnotia.sc2.inappmessage.ui.InAppHtmlMessageDialog
import jp.obnotia.sc2.inappmessage.ui.InAppImageMessageDialog
import jp.obnotia.sc2.inappmessage.ui.InAppPattern2MessageDialog
import jp.obnotia.sc2.inappmessage.ui.InAppTextButtonMessageDialog
import jp.obnotia.sc2.library.Library
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import jp.obnotia.sc2.utilities.ActivityLifecycleCallback
import jp.obnotia.sc2.utilities.InAppMessageManager
import jp.obnotia.sc2.utilities.openBrowser

/**
 * Registers as an activity lifecycle listener to track the foreground FragmentActivity, and as a
 * Library so SC2App can configure and unconfigure it.
 */
class SC2InAppMessaging : ActivityLifecycleCallback(), Library {

    /**
     * Held weakly so a destroyed activity can be collected. Only FragmentActivity instances are
     * stored, because the dialogs need supportFragmentManager.
     */
    private var currentActivity: WeakReference<FragmentActivity>? = null
    /**
     * Copy of the app's foreground activity count. A value of 0 stops showInAppFromWorker from
     * showing anything, and reaching 0 clears occurrenceMap.
     */
    private var activityReferences: Int = 0
    /**
     * Maps a message id to its trigger count for the current foreground session. A missing entry
     * reads as 1, so a message with occurrence 3 is shown on the third matching trigger, and
     * counts above 3 never match again until the map is cleared.
     */
    private val occurrenceMap = HashMap<Int, Int>();

    override val name: String
        get() = "in_app_messaging"

    override val version: String
        get() = "1.2.1"

    override val isPublic: Boolean
        get() = true

    private lateinit var app: SC2App

    override fun configure(app: SC2App) {
        // The companion functions and the app hooks reach this instance only through self, so it
        // is set before any hook is registered.
        self = this
        self?.app = app

        // Seeds the activity from the app only when no lifecycle callback has supplied one.
        // Activities that were already running before the registration below would otherwise never
        // be seen.
        if (getCurrentActivity() == null) {
            app.getCurrentActivity()?.let {
                setCurrentActivity(it)
            }
        }

        app.application.registerActivityLifecycleCallbacks(this)

        // Every event the app reports goes to the companion triggerEvent, which returns early once
        // self is null.
        self?.app?.setTriggerEvent {  event ->
            triggerEvent(event)
        }

        // Regexes added through the app decide which clicked URLs go to the callback instead of
        // the browser; see handleDeepLink.
        self?.app?.setOnAddFilterRegex {
            addRegex(it)
        }

        // A count of 1 means the app has come to the foreground with one activity, so stored
        // messages are checked. A count of 0 means it went to the background, so occurrence counts
        // restart for the next session.
        self?.app?.setAppStateChange {
            activityReferences = it
            if(activityReferences == 1) {
                showInAppMessageFromLocal()
            } else if(activityReferences == 0) {
                occurrenceMap.clear()
            }
        }

        // Handles configure being called while the app already has one foreground activity, using
        // the app's current count instead of waiting for a state change.
        self?.let {
            activityReferences = it.app.activityReferences

            if (activityReferences == 1) {
                showInAppMessageFromLocal()
                return
            }
        }

    }

    /**
     * Clearing self makes triggerEvent, showInAppMessageDialog and the other companion paths
     * return early. The hooks set on the app are not cleared here.
     */
    override fun unconfigure(app: SC2App) {
        self = null
        app.application.unregisterActivityLifecycleCallbacks(this)
    }

    /**
     * Both resumed and created update the stored activity, so dialogs attach to the newest
     * FragmentActivity. Other activity types leave the previous reference unchanged.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        if (activity is FragmentActivity) {
            currentActivity = WeakReference(activity)
        }
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        if (activity is FragmentActivity) {
            currentActivity = WeakReference(activity)
        }
    }


    /**
     * Shows the image-only template. If no activity is available, nothing is shown and onClose is
     * never invoked, so showMessageByIndex is not reached for the next message.
     */
    private fun showPattern1InAppMessage(
        imageMessage: ImageMessage,
        backgroundColor: String?,
        onClose: () -> Unit,
        onClickListener: InAppMessageCallback? = null,
        tracking: (String, String?) -> Unit) {
        getCurrentActivity()?.let {context ->
            val dialog = InAppImageMessageDialog.newInstance(imageMessage, backgroundColor)
            // Clicked URLs go through handleDeepLink. Dismissal is reported through onClose, which
            // the caller uses to show the next message in the list.
            dialog.listener = (object : InAppMessageListener {
                override fun onClickInAppMessage(url: String?) {

                    //handle open link
                    url?.let { clickUrl ->
                        handleDeepLink(context, clickUrl, onClickListener)
                    }

                }

                override fun onTracking(trackingType: String, trackingEventName: String?) {
                    tracking(trackingType, trackingEventName)
                }

                override fun onDismissMessage() {
                    onClose()
                }

                override fun onReceiveScheme(url: String) {
                }

            })
            dialog.show(context.supportFragmentManager, "InAppImageMessageDialog")
        }
    }


    /**
     * Shows the image plus one button template. It is wired the same way as pattern 1, with clicks
     * routed through handleDeepLink.
     */
    private fun showPattern2InAppMessage(
        imageMessage: ImageMessage,
        buttonMessage: ButtonMessage,
        backgroundColor: String?,
        onClickListener: InAppMessageCallback? = null,
        onClose: () -> Unit,
        tracking: (String, String?) -> Unit) {
        getCurrentActivity()?.let {context ->
            val dialog =
                InAppPattern2MessageDialog.newInstance(imageMessage, buttonMessage, backgroundColor)
            dialog.listener = (object : InAppMessageListener {
                override fun onClickInAppMessage(url: String?) {

                    //handle open link
                    url?.let { clickUrl ->
                        handleDeepLink(context, clickUrl, onClickListener)
                    }
                }

                override fun onTracking(trackingType: String, trackingEventName: String?) {
                    tracking(trackingType, trackingEventName)
                }

                override fun onDismissMessage() {
                    onClose()
                }

                override fun onReceiveScheme(url: String) {
                }

            })
            dialog.show(context.supportFragmentManager, "InAppPattern2MessageDialog")
        }
    }


    /**
     * Shows the HTML template. Unlike the other patterns, URLs arrive through onReceiveScheme and
     * are passed to the callback without the regex check, and nothing is opened in a browser here.
     * The dialog also receives this instance through setInAppMessaging.
     */
    private fun showPattern3InAppMessage(
        imageMessage: ImageMessage,
        html: String,
        backgroundColor: String?,
        onClickListener: InAppMessageCallback? = null,
        onClose: () -> Unit,
        tracking: (String, String?) -> Unit) {
        getCurrentActivity()?.let { context ->
            val dialog = InAppHtmlMessageDialog.newInstance(imageMessage, html, backgroundColor)

            dialog.setInAppMessaging(this)
            dialog.setListener(object: InAppMessageListener {
                override fun onTracking(trackingType: String, trackingEventName: String?) {
                    tracking(trackingType, trackingEventName)
                }

                override fun onDismissMessage() {
                    onClose()
                }

                override fun onReceiveScheme(url : String) {
                    // Without a callback, the scheme URL is ignored.
                    onClickListener?.let { callback ->
                        val uri = Uri.parse(url)
                        callback.onInAppMessageCallback(uri)
                    }
                }

                override fun onClickInAppMessage(url: String?) {
                }
            })
            dialog.show(context.supportFragmentManager, "InAppHtmlMessageDialog")
        }
    }


    /**
     * Shows the image, text and button template, wired like patterns 1 and 2.
     */
    private fun showPattern4InAppMessage(
        imageMessage: ImageMessage,
        buttonMessage: ButtonMessage,
        textMessage: TextMessage,
        backgroundColor: String?,
        onClickListener: InAppMessageCallback? = null,
        onClose: () -> Unit,
        tracking: (String, String?) -> Unit) {
        getCurrentActivity()?.let { context ->
            val dialog =
                InAppTextButtonMessageDialog.newInstance( imageMessage, textMessage, buttonMessage, backgroundColor)
            dialog.listener = (object : InAppMessageListener {
                override fun onClickInAppMessage(url: String?) {

                    //handle open link
                    url?.let { clickUrl ->
                        handleDeepLink(context, clickUrl, onClickListener)
                    }
                }

                override fun onTracking(trackingType: String, trackingEventName: String?) {
                    tracking(trackingType, trackingEventName)
                }

                override fun onDismissMessage() {
                    onClose()
                }

                override fun onReceiveScheme(url: String) {
                }

            })
            dialog.show(context.supportFragmentManager, "InAppTextButtonMessageDialog")
        }
    }

    /**
     * Returns the remembered activity, or null when none was stored or it was collected, and logs
     * a warning in that case. Every showPattern method does nothing on null.
     */
    private fun getCurrentActivity(): FragmentActivity? {
        return when (val activity = currentActivity?.get()) {
            null -> {
                Logger.w("SC2-PN-SDK", "No activity is running!")
                null
            }
            else -> activity
        }
    }

    private fun setCurrentActivity(activity: Activity) {
        if (activity is FragmentActivity)
            currentActivity = WeakReference(activity)
    }

    /**
     * App must already be set by configure; otherwise reading the lateinit property throws.
     */
    fun hasInAppMessageCallback(): Boolean = app.inAppMessageCallback != null

    /**
     * Reached through showInAppMessageDialog when a delayed message is due. It shows the given ids
     * only while the app is in the foreground.
     */
    private fun showInAppFromWorker(ids: List<Int>) {

        if(activityReferences == 0) {
            //just show dialog when app is foreground
            return
        }

        val application = self?.app?.application ?: return
        val repository = self?.app?.repository() ?: return
        val inAppMessageManager = InAppMessageManager.getInstance(repository)
        // Continues only if the manager still returns a delay setting for these ids. The display
        // itself still uses the original ids.
        val inAppMsgFromLocal = inAppMessageManager.getLocalDelayInAppMessageIds(ids)
        Logger.d("SC2-PN-SDK","localInAppMessage: ${inAppMsgFromLocal}")
        if (inAppMsgFromLocal.isNotEmpty()) {

            showInAppMessage(application, repository, inAppMessageManager, ids,
                self?.app?.inAppMessageCallback
            )
        }
    }

    /**
     * Replays every stored delay setting at foreground start. Because showInAppMessage queues a
     * list behind a running chain, the saved lists are shown one after another.
     */
    private fun checkShowInAppMessage() {

        val application = self?.app?.application ?: return
        val repository = self?.app?.repository() ?: return

        val inAppMessageManager = InAppMessageManager.getInstance(repository)

        for(message in inAppMessageManager.getLocalDelayInAppMessageIds()) {

            showInAppMessage(application, repository, inAppMessageManager, message.messageIds,
                self?.app?.inAppMessageCallback
            )
        }

    }

    /**
     * Returns an empty list when no instance or repository is available.
     */
    private fun getInAppMsg() : List<InAppMessage> {

        val repository = self?.app?.repository() ?: return emptyList()

        val inAppMessageManager = InAppMessageManager.getInstance(repository)

        return inAppMessageManager.getInAppMessages()
    }

    /**
     * Looks up the messages for ids. When a chain is already running, it appends them to the
     * manager's queue; otherwise it enqueues them and starts the chain at index 0 by passing
     * preIndex -1.
     */
    private fun showInAppMessage(
        context: Application,
        repository: Repository,
        inAppMessageManager: InAppMessageManager,
        ids: List<Int>,
        onClickListener : InAppMessageCallback? = null
    ) {
        val messageList = inAppMessageManager.getMessageByIds(ids)

        if (messageList.isNotEmpty()) {
            // A non-null queue head means a chain is already showing. When that chain ends,
            // showMessageByIndex picks up this list from the queue.
            if (inAppMessageManager.getQueueMsg() != null) {
                inAppMessageManager.addQueueMsg(messageList)
            } else {
                inAppMessageManager.addQueueMsg(messageList)
                //trigger first messageIndex when show inapp
                val eventName = messageList.first().first.eventName

                // The first message's eventName, or an empty string, is used as the tracking event
                // for the whole list.
                showMessageByIndex(
                    inAppMessageManager,
                    -1,
                    messageList,
                    context,
                    repository,
                    eventName ?: "", onClickListener)
            }
        }
    }

    /**
     * Counts only messages that define occurrence, and a null id is counted under key 1. For
     * example, an id with no entry reads as 1 and is stored as 2, so the next trigger compares 2
     * against the message's occurrence.
     */
    private fun updateOccurrence(messages : List<Pair<InAppMessage, Int>>) {
        for(pairMessage in messages) {
            val message = pairMessage.first
            message.occurrence?.let { occurrence ->
                val id = message.id ?: 1
                //get from cache, increase & write to cache
                val number = self?.occurrenceMap?.get(id) ?: 1
                self?.occurrenceMap?.put(id, number + 1)
            }
        }
    }


    companion object {
        /**
         * Shows messageList[preIndex + 1] and relies on that dialog's onClose to call back with
         * the new index, so the list is walked one dialog at a time. The tracking lambdas
         * dereference message.id with !!, so a tracked message must carry an id.
         */
        internal fun showMessageByIndex(
            inAppMessageManager: InAppMessageManager,
            preIndex: Int,
            messageList: List<Pair<InAppMessage, Int>>,
            context: Application,
            repository: Repository,
            event: String,
            onClickListener: InAppMessageCallback? = null) {

            val index = preIndex + 1
            // Past the end of the list, the current queue entry is finished: it is removed, and
            // the next queued list starts from index 0. For example, a list of 2 is shown at
            // indices 0 and 1, and the call with preIndex 1 reaches the else branch.
            if(index < messageList.size) {
                val pairMessage = messageList[index]
                val message = pairMessage.first

                if(inAppMessageManager.canShow(message)) {
                    // The result of countDisplay picks which image of the message is shown, and
                    // the same value is sent as the image index in tracking.
                    val messageIndex = inAppMessageManager.countDisplay(message)
                    val imageMessage = message.images?.get(messageIndex)

                    val backgroundColor = message.backgroundColor

                    // An unknown template type, or a template whose required image, first button
                    // or texts are missing, shows no dialog, so no onClose follows for that
                    // message.
                    message.templateType?.let { type ->
                        when(type) {
                            "dialog" -> {
                                imageMessage?.let {
                                    // Tracking for this template reports the image URL and the
                                    // image's clickUrl.
                                    self?.showPattern1InAppMessage(it, backgroundColor, onClose = {
                                        showMessageByIndex(inAppMessageManager, index, messageList,
                                            context, repository, event, onClickListener)
                                    }, onClickListener,
                                        { trackingType, trackingEventName ->
                                            trackingInAppMessage(context, repository, trackingType, messageIndex, message.id!!, trackingEventName, event, it.imageUrl, it.clickUrl)
                                        })
                                }
                            }

                            "image_button" -> {
                                // Only the first button is used, and tracking reports its
                                // linkButton as the click URL.
                                val buttons = message.buttons?.get(0)
                                if(imageMessage != null && buttons != null) {
                                    self?.showPattern2InAppMessage( imageMessage, buttons, backgroundColor, onClickListener,  onClose = {
                                        showMessageByIndex(inAppMessageManager, index, messageList,
                                            context, repository, event, onClickListener)
                                    }, { trackingType, trackingEventName ->
                                        trackingInAppMessage(context, repository, trackingType, messageIndex, message.id!!, trackingEventName, event,imageMessage.imageUrl, buttons.linkButton)
                                    })
                                }
                            }

                            "dialog_html" -> {
                                if(imageMessage != null) {
                                    // A null content is passed to the dialog as an empty HTML
                                    // string.
                                    self?.showPattern3InAppMessage( imageMessage, message.content ?: "", backgroundColor, onClickListener, onClose = {
                                        showMessageByIndex(inAppMessageManager, index, messageList,
                                            context, repository, event, onClickListener)
                                    },
                                        { trackingType, trackingEventName ->
                                            trackingInAppMessage(context, repository, trackingType, messageIndex, message.id!!, trackingEventName, event, imageMessage.imageUrl, imageMessage.clickUrl)
                                        }
                                    )
                                }
                            }

                            "text_button" -> {
                                // This template needs the image, the first button and the texts
                                // all present.
                                val buttons = message.buttons?.get(0)
                                val contentText = message.texts

                                if(imageMessage != null && buttons != null && contentText != null) {
                                    self?.showPattern4InAppMessage( imageMessage, buttons, contentText, backgroundColor, onClickListener, onClose = {
                                        showMessageByIndex(inAppMessageManager, index, messageList,
                                            context, repository, event, onClickListener)
                                    }, { trackingType, trackingEventName ->
                                        trackingInAppMessage(context, repository, trackingType, messageIndex, message.id!!, trackingEventName, event, imageMessage.imageUrl, buttons.linkButton)
                                    })
                                }
                            }
                        }
                    }
                } else {
                    // A message that canShow rejects is skipped without a dialog, and the next
                    // index is tried at once.
                    showMessageByIndex(inAppMessageManager, index, messageList,
                        context, repository, event, onClickListener)
                }

            } else {
                //drop the first queued message list
                inAppMessageManager.removeFirstQueueMsg()
                val newestQueue = inAppMessageManager.getQueueMsg()

                if(newestQueue != null) {
                    // Null ids become -1 for the lookup.
                    val inAppIds = newestQueue.map { it.first.id ?: -1 }

                    // The next list starts only if at least one of its ids still resolves through
                    // getMessageByIds.
                    if (inAppMessageManager.getMessageByIds(inAppIds).isNotEmpty())
                        showMessageByIndex(
                            inAppMessageManager,
                            -1,
                            newestQueue,
                            context,
                            repository,
                            event, onClickListener)
                }
            }
        }

        /**
         * Set in configure and cleared in unconfigure; every companion entry point reads the
         * instance through it.
         */
        internal var self: SC2InAppMessaging? = null



        /**
         * Schedules one WorkManager job for a group of messages that share a delay and an
         * occurrence. The group is scheduled only when the stored count of its first id equals its
         * occurrence, both defaulting to 1. The counts are advanced afterwards whether or not the
         * job was scheduled.
         */
        private fun startWorkerInAppMessage(
            context: Context,
            inAppMessageManager: InAppMessageManager,
            delayTime: Int,
            occurrence: Int?,

            dataList: List<Pair<InAppMessage, Int>>
        ) {

            // Nothing is scheduled or counted until SC2App reports that it is initialised.
            if (!SC2App.isInitialized) return

            val ids : List<Int> = dataList.map { it.first.id ?: -1 }

            val pre = occurrence ?: 1

            //read the current count from cache
            val current = ids.firstOrNull()?.let {
                self?.occurrenceMap?.get(it)
            } ?: 1

            if (current == pre) {
                Logger.d("SC2-PN-SDK","OneTimeWorkRequestBuilder ids: ${ids}")

                // The delay is in minutes. With delayTime 5, execTime is now plus 300000 ms, which
                // matches the 5-minute initial delay of the work request.
                val execTime = System.currentTimeMillis() + (60000 * delayTime)
                // Stores the due time and ids through the manager before the work is enqueued.
                inAppMessageManager.saveDelayMessageSetting(execTime, ids)
                val builder = OneTimeWorkRequest.Builder(ShowDialogWorker::class.java).setInitialDelay(
                    delayTime.toLong(),TimeUnit.MINUTES)
                val inputData = Data.Builder()
                // The ids reach the worker as an int array under the key message_id.
                inputData.put("message_id", ids.toIntArray())
                val oneTimePushWorkRequest = builder.setInputData(inputData.build()).build()
                // The unique name includes execTime, so groups scheduled at different milliseconds
                // do not replace each other; REPLACE applies only when the same name is used
                // again.
                WorkManager.getInstance(context)
                    .enqueueUniqueWork("show_dialog_${execTime}", ExistingWorkPolicy.REPLACE, oneTimePushWorkRequest)
            }

            //update in-memory
            self?.updateOccurrence(dataList)

        }

        /**
         * Sends one tracking record through InAppMessageTarget, building a new target for every
         * call.
         */
        private fun trackingInAppMessage(context: Application, repository: Repository, trackingType: String, imageIndex: Int, messageId: Int, trackingEventName : String?, event: String, imageUrl: String?, clickUrl: String?) {

            val body = InAppMessageTarget(context, repository)
            body.trackingInAppMessage(messageId, trackingEventName, event, trackingType, imageIndex, imageUrl, clickUrl)
        }


        /**
         * Handles one app event. Matching messages with no delay are filtered by occurrence and
         * then shown or queued at once. Delayed messages are grouped by delay and occurrence and
         * handed to WorkManager.
         */
        fun triggerEvent(event: String) {

            val application = self?.app?.application ?: return
            val repository = self?.app?.repository() ?: return

            //trigger event
            val inAppMessageManager = InAppMessageManager.getInstance(repository)

            inAppMessageManager.checkInAppMessageByEvent(event)?.let { list ->
                //filter by delayMinute == 0
                list.filter { (it.first.delayMinutes ?: 0) == 0 }
                    .let { listNoDelay ->

                        //filter by occurrence
                        listNoDelay.filter {
                            // Example for occurrence 2: the first trigger reads count 1 because
                            // there is no entry, 1 is not 2, so the message is dropped and its
                            // count becomes 2. The second trigger reads 2, and the message passes.
                            // Messages without occurrence always pass.
                            val occurrencePre = it.first.occurrence ?: 1
                            val id = it.first.id
                            val occurrence = id?.let { self?.occurrenceMap?.get(it) } ?: 1
                            //if null then occurrence = 1
                            !((it.first.occurrence != null) && occurrencePre != occurrence)
                        }.let { listNoDelayForOccurrence ->

                            //update
                            listNoDelay.filter {
                                // Counts are advanced for every no-delay message that has an
                                // occurrence, including those filtered out, and only after the
                                // filter above has read them.
                                it.first.occurrence != null
                            }.apply {
                                self?.updateOccurrence(this)
                            }


                            if (listNoDelayForOccurrence.isNotEmpty()) {
                                // The running check must happen before addQueueMsg. Otherwise the
                                // list just added would always look like a running chain and would
                                // never start.
                                val chainRunning = inAppMessageManager.getQueueMsg() != null
                                inAppMessageManager.addQueueMsg(listNoDelayForOccurrence)
                                if (!chainRunning)
                                    showMessageByIndex(inAppMessageManager, -1, listNoDelayForOccurrence, application,
                                        repository, event, self?.app?.inAppMessageCallback)
                            }
                        }
                    }

                //filter by delayMinute > 0
                list.filter { (it.first.delayMinutes ?: 0) > 0 }
                    .groupBy { Pair(it.first.delayMinutes!!, it.first.occurrence) }
                    .forEach {
                        // delayMinutes is non-null here, because only entries with a delay above 0
                        // pass the filter above.
                        startWorkerInAppMessage(application, inAppMessageManager, it.key.first, it.key.second, it.value)
                    }
            }
        }


        //wrapper function for showDialog when trigger delayed
        fun showInAppMessageDialog(messageIds: List<Int>) {
            // Does nothing when no instance is configured.
            self?.showInAppFromWorker(messageIds)
        }


    }

    /**
     * Uses cached messages when there are any. Otherwise it fetches settings first and runs the
     * check in the completion callback, whatever value isCompleted has.
     */
    private fun showInAppMessageFromLocal() {

        if (getInAppMsg().isNotEmpty()) {
            checkShowInAppMessage()
        } else {
            SC2App.getInAppMessageSettings(false, false, object : OnCompleteCallback {
                override fun onCompleted(isCompleted: Boolean) {
                    checkShowInAppMessage()
                }
            })
        }
    }

    /**
     * A URL that matches a registered regex goes to the callback as a Uri, and the browser is
     * skipped. Without a callback, or without a match, the URL opens in a browser.
     */
    private fun handleDeepLink(context: Context, url: String, onClickListener: InAppMessageCallback?) {
        //check filter regex
        Logger.d("Tag-TaroSample", "url: $url, matchRegex: ${matchRegex(url)}")

        onClickListener?.let { callback ->
            if (matchRegex(url)) {
                val uri = Uri.parse(url)
                callback.onInAppMessageCallback(uri)
                return
            }
        }

        url.openBrowser(context)
    }

    /**
     * The pattern is compiled when added, so an invalid pattern throws here rather than at match
     * time.
     */
    private fun addRegex(regex : String) {
       filterRegEx.add(Regex(regex))
    }

    /**
     * Filled only through the app's add-filter hook. With no entries, matchRegex always returns
     * false.
     */
    private val filterRegEx = ArrayList<Regex>()
    /**
     * containsMatchIn matches anywhere in the URL rather than the whole string. For example, the
     * pattern app matches any URL that contains app.
     */
    fun matchRegex(url: String) : Boolean {
        for (element in filterRegEx) {
            if (element.containsMatchIn(url)) {
                return true
            }
        }
        return false
    }
}
