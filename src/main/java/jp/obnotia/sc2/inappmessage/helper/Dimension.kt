package jp.obnotia.sc2.inappmessage.helper

import android.content.res.Resources

/**
 * dp to pixels on the current display: 60.toPx is 60 on a density of 1 and 180 on 3.
 */
val Int.toPx: Float
    get() = this * Resources.getSystem().displayMetrics.density
