package jp.obnotia.sc2.inappmessage.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import jp.obnotia.sc2.inappmessage.SC2InAppMessaging

/**
 * Runs when a delayed in-app message is due: hands the message IDs of its input ("message_id")
 * to SC2InAppMessaging on the main thread, where the dialogs are shown.
 */
class ShowDialogWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val ids = inputData.getIntArray("message_id")?.toList() ?: return Result.failure()
        Handler(Looper.getMainLooper()).post { SC2InAppMessaging.showInAppMessageDialog(ids) }
        return Result.success()
    }
}
