/*
 * Decides which in-app messages may be shown to the visitor whose ID is stored under "VISITOR_ID",
 * and keeps that visitor's display statistics and delayed-show records as JSON strings in the
 * Repository. setInAppMessageSettings must run first: it replaces the in-memory message list,
 * mints a fresh settingsID and may schedule the refresh timer; until then checkInAppMessageByEvent
 * returns null and getMessageByIds returns an empty list. The lookups read statistics through
 * getStatisticalByVisitorID, which rebuilds them whenever their stored settingsID differs from the
 * current one, and countDisplay writes them back after a message is shown. A queue holds batches
 * of matches waiting to be shown, and requireUpdate gates the next settings fetch using lastUpdate
 * and isUpdating.
 */
package jp.obnotia.sc2.utilities

import android.text.format.DateUtils
import jp.obnotia.sc2.data.InAppMessage
import jp.obnotia.sc2.data.InAppMessageResponse
import jp.obnotia.sc2.logger.Logger
import jp.obnotia.sc2.repository.Repository
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID

/**
 * One instance per process, created lazily by getInstance; once it exists, the repository passed
 * to later getInstance calls is ignored.
 */
class InAppMessageManager private constructor(val repository: Repository) {
    /**
     * ignoreUnknownKeys lets stored JSON that carries extra fields still decode into Statistical
     * and DelayMessageSetting.
     */
    private val jsonParser = Json { ignoreUnknownKeys = true }
    private val inAppMessageList = ArrayList<InAppMessage>()
    /**
     * A random UUID minted on each settings load and written into the saved statistics, so
     * getStatisticalByVisitorID can tell statistics built for an older message list; it is empty
     * until the first load.
     */
    private var settingsID: String = ""
    /**
     * Works as a first-in, first-out queue: addQueueMsg appends a batch, getQueueMsg peeks at the
     * head and removeFirstQueueMsg drops it.
     */
    private val queueMsg = ArrayList<List<Pair<InAppMessage, Int>>>()

    /**
     * The interval in minutes last passed to the scheduler; setInAppMessageSettings compares it
     * with the server's value to decide whether to reschedule.
     */
    var intervalUpdate: Int? = null
    var isScheduled: Boolean = false
    /**
     * Set when requireUpdate grants a refresh and cleared by setInAppMessageSettings, so at most
     * one refresh is granted until new settings arrive.
     */
    private var isUpdating: Boolean = false
    private var lastUpdate: Long = 0

    companion object {
        private const val TAG = "SC2-PN-SDK"

        private var instance: InAppMessageManager? = null

        fun getInstance(repository: Repository): InAppMessageManager {
            if (instance == null) {
                instance = InAppMessageManager(repository)
            }
            return instance!!
        }
    }

    /**
     * The visitor ID is appended directly, with no separator, so each visitor gets separate
     * statistics.
     */
    private fun getLocalKey(visitorID: String): String {
        return "in-app-displayed-data$visitorID"
    }

    private fun getDelayMessageLocalKey(visitorID: String): String {
        return "in-app-delay-message-data$visitorID"
    }

    /**
     * The message's daily count if it was last counted today, else 0. lastCountingDate is stamped
     * from System.currentTimeMillis, and today is read from the same clock, which
     * DateUtils.isToday does not promise.
     */
    private fun todaysDailyCount(statistical: MessageStatistical?): Int =
        statistical?.takeIf { data ->
            data.lastCountingDate?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now() } == true
        }?.displayDailyCount ?: 0

    /**
     * Loads the visitor's statistics. If nothing is stored, it builds one zeroed entry for each
     * message with a non-null id, sets the image index to -1 so the first pick becomes 0, saves
     * the result and returns it. A decoding failure is not caught here.
     */
    private fun getStatisticalByVisitorID(visitorID: String): Statistical {
        val statisticalLocal = repository.get(getLocalKey(visitorID), "")

        val statistical = if (statisticalLocal.isNotEmpty()) {
            jsonParser.decodeFromString<Statistical>(statisticalLocal)
        } else {
            null
        } ?: run {
            val initData = ArrayList<MessageStatistical>()

            inAppMessageList.forEach { inAppMessage ->
                inAppMessage.id?.let {
                    initData.add(
                        MessageStatistical(
                            messageId = it,
                            displayTotalCount = 0,
                            displayDailyCount = 0,
                            displayImageIndex = -1,
                            lastCountingDate = null
                        )
                    )
                }
            }

            val initStatistical = Statistical(
                visitorId = visitorID,
                settingsID = settingsID,
                statisticalData = initData
            )

            // This is saved with the current settingsID, so the check below does not rebuild it
            // again.
            saveStatisticalOnLocal(visitorID, initStatistical)
            initStatistical
        }

        // A new message list was loaded since these statistics were saved, so they are rebuilt
        // with one entry for each current message. Entries for messages that are no longer in the
        // list are dropped, and new messages start from zero.
        if (statistical.settingsID != settingsID) {
            val newStatisticalData = ArrayList<MessageStatistical>()

            inAppMessageList.forEach { inAppMessage ->
                inAppMessage.id?.let {
                    val statisticalDataMatched =
                        statistical.statisticalData.lastOrNull { it.messageId == inAppMessage.id }
                    val displayTotalCount = statisticalDataMatched?.displayTotalCount ?: 0
                    val displayImageIndex = statisticalDataMatched?.displayImageIndex ?: -1
                    // The total count and image index always carry over, but the daily count
                    // carries over only when it was last counted today. For example, an entry with
                    // a daily count of 2 that was counted yesterday becomes 0, stamped now.
                    val isToday =
                        statisticalDataMatched?.lastCountingDate?.let { date -> DateUtils.isToday(date) } ?: false
                    val lastCountingDate =
                        if (isToday) {
                            statisticalDataMatched?.lastCountingDate
                        } else {
                            System.currentTimeMillis()
                        }
                    val displayDailyCount =
                        if (isToday) {
                            statisticalDataMatched?.displayDailyCount ?: 0
                        } else {
                            0
                        }

                    newStatisticalData.add(
                        MessageStatistical(
                            messageId = inAppMessage.id,
                            displayTotalCount = displayTotalCount,
                            displayDailyCount = displayDailyCount,
                            displayImageIndex = displayImageIndex,
                            lastCountingDate = lastCountingDate
                        )
                    )
                }
            }

            statistical.apply {
                this.settingsID = this@InAppMessageManager.settingsID
                // The decoded object is changed in place, so the same instance that is saved is
                // also the one returned to the caller.
                this.statisticalData.clear()
                this.statisticalData.addAll(newStatisticalData)
            }

            saveStatisticalOnLocal(visitorID, statistical)
        }
        return statistical
    }

    private fun saveStatisticalOnLocal(visitorID: String, statistical: Statistical) {
        val value = jsonParser.encodeToString(statistical)
        val key = getLocalKey(visitorID)
        Logger.i(TAG, "Update in-app message settings from remote [$key]: $value")
        repository.put(key, value)
    }

    /**
     * This is the only place that sets settingsID and fills the message list. A new UUID on every
     * call forces the next statistics read to rebuild.
     */
    internal fun setInAppMessageSettings(
        messageResponse: InAppMessageResponse,
        resetTimer: Boolean,
        scheduleTimer: (Int) -> Unit
    ) {
        isUpdating = false
        lastUpdate = System.currentTimeMillis()
        settingsID = UUID.randomUUID().toString()
        // Reschedules when the timer is not yet scheduled, when the caller asks for it, or when
        // the server's interval has changed. For example, a timer set at 30 with the server now
        // sending 60 is rescheduled at 60. A null minutesToUpdate leaves the timer state
        // untouched.
        if (!isScheduled || resetTimer || (isScheduled && intervalUpdate != messageResponse.minutesToUpdate)) {
            messageResponse.minutesToUpdate?.let { intervalMinutes ->
                scheduleTimer(intervalMinutes)
                isScheduled = true
                intervalUpdate = intervalMinutes
            }
        }
        // The list is replaced as a whole, and a null messages field leaves it empty.
        inAppMessageList.clear()
        messageResponse.messages?.let { inAppMessageList.addAll(it) }
    }

    /**
     * Returns null when there are no messages, no visitor ID or no message for the event.
     * Otherwise it returns the passing messages, each paired with its next image index, which may
     * be an empty list.
     */
    fun checkInAppMessageByEvent(event: String): List<Pair<InAppMessage, Int>>? {
        if (inAppMessageList.isEmpty()) {
            Logger.d(TAG, "In-app messaging is empty!")
            return null
        }

        val skyWalkerID = repository.get("VISITOR_ID", "")

        if (skyWalkerID.isEmpty()) {
            Logger.d(TAG, "Visitor ID is empty!")
            return null
        }

        val inAppMatches = inAppMessageList.filter {
            it.triggerType == "event" && it.eventName == event
        }

        if (inAppMatches.isEmpty()) {
            Logger.i(TAG, "Cannot find in-app message with trigger: $event!")
            return null
        }

        val statistical = getStatisticalByVisitorID(skyWalkerID)
        val pairs = ArrayList<Pair<InAppMessage, Int>>()

        // Messages with a null id are skipped entirely.
        inAppMatches.forEach { inAppMessage ->
            inAppMessage.id?.let {
                //validate time
                val now = System.currentTimeMillis() / 1000
                inAppMessage.unixStartTime?.let {
                    if (now < it) {
                        Logger.i(TAG, "Campaign is not started! Start time: $it")
                        return@forEach
                    }
                }
                inAppMessage.unixEndTime?.let {
                    if (now > it) {
                        Logger.i(TAG, "Campaign has finished! End time: $it")
                        return@forEach
                    }
                }

                val statisticalDataMatched =
                    statistical.statisticalData.lastOrNull { it.messageId == inAppMessage.id }
                //validate display count

                inAppMessage.totalDisplayLimit?.let { totalDisplayLimit ->
                    val totalCount = statisticalDataMatched?.displayTotalCount ?: 0

                    // The total limit blocks only when statistics exist for the message and the
                    // current time, plus delayMinutes in milliseconds, still falls today. For
                    // example, with a limit of 3 and a count of 3, 3 + 1 > 3 blocks it, but a
                    // 120-minute delay at 23:00 reaches the next day and skips the check.
                    if (statisticalDataMatched != null && DateUtils.isToday(now * 1000 + (inAppMessage.delayMinutes?.let { it * 60 * 1000L } ?: 0L)) && totalCount + 1 > totalDisplayLimit) {
                        Logger.i(
                            TAG,
                            "Over quota! Cannot display in-app message. Limit total time: $totalDisplayLimit, Current display count: $totalCount!, id: ${inAppMessage.id}"
                        )
                        return@forEach
                    }
                }

                inAppMessage.dailyDisplayLimit?.let { dailyDisplayLimit ->
                    val totalCount = todaysDailyCount(statisticalDataMatched)
                    // This check uses the same delay-shifted date test, with today's count from
                    // todaysDailyCount, which is 0 if the message was last counted on an earlier
                    // day.
                    if (statisticalDataMatched != null && DateUtils.isToday(now * 1000 + (inAppMessage.delayMinutes?.let { it * 60 * 1000L } ?: 0L)) && totalCount + 1 > dailyDisplayLimit) {
                        Logger.i(
                            TAG,
                            "Over quota! Cannot display in-app message. Limit daily time: $dailyDisplayLimit, Current display count: $totalCount!, id: ${inAppMessage.id}"
                        )
                        return@forEach
                    }
                }
                //All OK

                val display = statisticalDataMatched?.displayImageIndex ?: -1
                // A message without images never passes. The index advances from the last one
                // shown and wraps around. For example, with 3 images and a last index of 2, the
                // next index is 0. With an empty list it is always 0.
                inAppMessage.images?.let {
                    val newIndex = if (display + 1 >= it.size) {
                        0
                    } else {
                        display + 1
                    }
                    pairs.add(Pair(inAppMessage, newIndex))
                }
            }
        }

        // A lower priority comes first, and messages without a priority go last. The sort is
        // stable, so equal priorities keep their list order.
        return pairs.sortedBy { it.first.priority ?: Int.MAX_VALUE }
    }

    /**
     * Records one display and returns the image index that was shown. With no images, nothing
     * changes and it returns 0. With no matching entry, the new counts are computed but not
     * stored. The statistics are saved in every case after a visitor ID is found.
     */
    fun countDisplay(message: InAppMessage): Int {
        val skyWalkerID = repository.get("VISITOR_ID", "")

        if (skyWalkerID.isEmpty()) {
            Logger.d(TAG, "Visitor ID is empty!")
            return 0
        }

        val statistical = getStatisticalByVisitorID(skyWalkerID)
        val statisticalDataMatched =
            statistical.statisticalData.lastOrNull { it.messageId == message.id }

        val index = statisticalDataMatched?.displayImageIndex ?: -1
        var totalCount = statisticalDataMatched?.displayTotalCount ?: 0
        // Because a stale day reads as 0, the first display on a new day stores a daily count of 1
        // and not the old count plus one.
        var dailyDisplay = todaysDailyCount(statisticalDataMatched)
        var displayIndex = 0

        message.images?.let {
            val newIndex = if (index + 1 >= it.size) {
                0
            } else {
                index + 1
            }

            displayIndex = newIndex

            totalCount++
            dailyDisplay++

            statisticalDataMatched?.apply {
                displayTotalCount = totalCount
                displayDailyCount = dailyDisplay
                displayImageIndex = displayIndex
                // This stamp is what todaysDailyCount and the rebuild in getStatisticalByVisitorID
                // read to decide whether the daily count still belongs to today.
                lastCountingDate = System.currentTimeMillis()
            }

            val messageId = message.id
            Logger.i(
                TAG,
                "Display in-app message. Message id: $messageId has showed for $totalCount times"
            )
        }

        saveStatisticalOnLocal(skyWalkerID, statistical)

        return displayIndex
    }

    /**
     * Checks only the total and daily quotas. It has no time window or delayed-date test, and it
     * returns true whenever the message has no statistics entry.
     */
    fun canShow(message: InAppMessage): Boolean {
        val skyWalkerID = repository.get("VISITOR_ID", "")

        if (skyWalkerID.isEmpty()) {
            Logger.d(TAG, "Visitor ID is empty!")
            return false
        }

        val statistical = getStatisticalByVisitorID(skyWalkerID)
        val statisticalDataMatched =
            statistical.statisticalData.lastOrNull { it.messageId == message.id }
        //validate display count

        message.totalDisplayLimit?.let { totalDisplayLimit ->
            val totalCount = statisticalDataMatched?.displayTotalCount ?: 0
            if (statisticalDataMatched != null && totalCount + 1 > totalDisplayLimit) {
                Logger.i(
                    TAG,
                    "Over quota! Cannot display in-app message. Limit total time: $totalDisplayLimit, Current display count: $totalCount!, id: ${message.id}"
                )
                return false
            }
        }

        message.dailyDisplayLimit?.let { dailyDisplayLimit ->
            val totalCount = todaysDailyCount(statisticalDataMatched)
            if (statisticalDataMatched != null && totalCount + 1 > dailyDisplayLimit) {
                Logger.i(
                    TAG,
                    "Over quota! Cannot display in-app message. Limit daily time: $dailyDisplayLimit, Current display count: $totalCount!, id: ${message.id}"
                )
                return false
            }
        }

        return true
    }

    /**
     * Works like checkInAppMessageByEvent but selects by id. It has no trigger, campaign-time or
     * delayed-date checks, and requested ids that are not in the list are ignored.
     */
    fun getMessageByIds(messageIds: List<Int>): List<Pair<InAppMessage, Int>> {
        val skyWalkerID = repository.get("VISITOR_ID", "")

        if (skyWalkerID.isEmpty()) {
            Logger.d(TAG, "Visitor ID is empty!")
            return listOf()
        }

        val statistical = getStatisticalByVisitorID(skyWalkerID)
        val pairs = ArrayList<Pair<InAppMessage, Int>>()

        inAppMessageList.filter {
            messageIds.contains(it.id)
        }.forEach { inAppMessage ->
            val statisticalDataMatched =
                statistical.statisticalData.lastOrNull { it.messageId == inAppMessage.id }
            //validate display count
            inAppMessage.totalDisplayLimit?.let { totalDisplayLimit ->
                val totalCount = statisticalDataMatched?.displayTotalCount ?: 0
                if (statisticalDataMatched != null && totalCount + 1 > totalDisplayLimit) {
                    Logger.i(
                        TAG,
                        "Over quota! Cannot display in-app message. Limit total time: $totalDisplayLimit, Current display count: $totalCount!"
                    )
                    return@forEach
                }
            }

            inAppMessage.dailyDisplayLimit?.let { dailyDisplayLimit ->
                val totalCount = todaysDailyCount(statisticalDataMatched)
                if (statisticalDataMatched != null && totalCount + 1 > dailyDisplayLimit) {
                    Logger.i(
                        TAG,
                        "Over quota! Cannot display in-app message. Limit daily time: $dailyDisplayLimit, Current display count: $totalCount!"
                    )
                    return@forEach
                }
            }
            //All OK
            val index = statisticalDataMatched?.displayImageIndex ?: -1
            inAppMessage.images?.let {
                val newIndex = if (index + 1 >= it.size) {
                    0
                } else {
                    index + 1
                }
                pairs.add(Pair(inAppMessage, newIndex))
            }
        }
        return pairs.sortedBy { it.first.priority ?: Int.MAX_VALUE }
    }

    /**
     * Appends a record and never merges or deduplicates. showTime is compared later with
     * System.currentTimeMillis. A decoding failure of the stored value is not caught here.
     */
    fun saveDelayMessageSetting(showTime: Long, ids: List<Int>) {
        val skyWalkerID = repository.get("VISITOR_ID", "")

        if (skyWalkerID.isEmpty()) {
            Logger.d(TAG, "Visitor ID is empty!")
            return
        }
        val key = getDelayMessageLocalKey(skyWalkerID)
        val delayMessage = DelayInAppMessage(showTime, ids)
        val settingLocal = repository.get(key, "")
        val value = if (settingLocal.isNotEmpty()) {
            val setting = jsonParser.decodeFromString<DelayMessageSetting>(settingLocal)
            setting.delayInAppMessages.add(delayMessage)
            jsonParser.encodeToString(setting)
        } else {
            val setting = DelayMessageSetting(skyWalkerID, arrayListOf(delayMessage))
            jsonParser.encodeToString(setting)
        }
        Logger.i(TAG, "save delay InAppMessage setting [${key}]: $value")
        repository.put(key, value)
    }

    /**
     * Takes out the records that are due: the matches are removed from storage and returned in
     * order of showTime, and the rest are written back.
     */
    fun getLocalDelayInAppMessageIds(ids: List<Int>? = null): List<DelayInAppMessage> {
        val currentTime = System.currentTimeMillis()
        val skyWalkerID = repository.get("VISITOR_ID", "")

        if (skyWalkerID.isEmpty()) {
            Logger.d(TAG, "Visitor ID is empty!")
            return listOf()
        }
        val key = getDelayMessageLocalKey(skyWalkerID)
        val delaySettingLocal = repository.get(key, "")
        Logger.e(TAG, "key: $key, delaySettingLocal: $delaySettingLocal, ids: $ids")
        if (delaySettingLocal.isEmpty()) {
            return listOf()
        }

        val currentDelayMessageSetting = try {
            jsonParser.decodeFromString<DelayMessageSetting>(delaySettingLocal)
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing DelayMessageSetting: ${e.message}")
            // On a parse failure, the stored string is left as it is.
            return listOf()
        }
        // When ids is given, the ids are compared as sets, so order and repeats are ignored. For
        // example, a record for [2, 1, 1] matches a request for [1, 2] once it is due.
        val (matchedMessages, remainingMessages) = if (ids != null) {
            // Filter delayInAppMessages by ids if ids is not null
            val targetIdSet = ids.toSet()
            currentDelayMessageSetting.delayInAppMessages.partition { message ->
                currentTime >= message.showTime && message.messageIds.toSet() == targetIdSet
            }
        } else {
            // Filter delayInAppMessages by currentTime if ids is null
            currentDelayMessageSetting.delayInAppMessages.partition { message ->
                Logger.i(TAG, "targetIdSet: ${currentTime >= message.showTime}")
                currentTime >= message.showTime
            }
        }
        Logger.d(
            TAG,
            "matchedMessages: ${jsonParser.encodeToString(matchedMessages)}, " +
                "remainingMessages: $ ${jsonParser.encodeToString(remainingMessages)}"
        )
        // Remove the matched items from the current delayInAppMessages list
        val updatedSetting = currentDelayMessageSetting.copy(
            delayInAppMessages = ArrayList(remainingMessages)
        )

        // Save the updated settings back to the local repository
        val value = jsonParser.encodeToString(updatedSetting)
        Logger.i(TAG, "update delay InAppMessage setting [$key]: $value")
        // The value is written back even when nothing matched, which re-saves the same records.
        repository.put(key, value)

        // Return the matched DelayInAppMessages sorted by show time
        return matchedMessages.sortedBy { it.showTime }
    }

    /**
     * Returns true only after a schedule exists, the interval has passed since lastUpdate and no
     * refresh is already granted. It then sets isUpdating, so later calls return false until
     * setInAppMessageSettings runs.
     */
    fun requireUpdate(): Boolean {
        intervalUpdate?.let {
            if (isScheduled && lastUpdate + minutesToMillisecond(it) < System.currentTimeMillis() && !isUpdating) {
                isUpdating = true
                return true
            }
        }

        return false
    }

    fun addQueueMsg(msg: List<Pair<InAppMessage, Int>>) {
        queueMsg.add(msg)
    }

    fun removeFirstQueueMsg() {
        // Does nothing when the queue is empty.
        if (queueMsg.isNotEmpty()) queueMsg.removeAt(0)
    }

    fun getQueueMsg(): List<Pair<InAppMessage, Int>>? = queueMsg.firstOrNull()

    /**
     * Minutes between two settings updates, as the server last gave them; 0 until it has.
     */
    fun getUpdateTime(): Int = intervalUpdate ?: 0

    /**
     * Returns the internal list itself, so a later setInAppMessageSettings changes what a caller
     * is already holding.
     */
    fun getInAppMessages(): List<InAppMessage> = inAppMessageList

}
