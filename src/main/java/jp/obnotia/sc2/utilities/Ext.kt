/*
 * Extension helpers used across the SDK: they open URLs, apply hex color strings to view
 * backgrounds, text colors and rounded borders, load images through Glide with optional callbacks,
 * and compare or merge org.json objects. The color helpers catch parse failures and only log them
 * under the "SC2-PN-SDK" tag, so a bad color leaves the view as it was. The image listeners return
 * false, which lets Glide carry on with its normal target handling after each callback. No state
 * is shared between the functions, so each call stands on its own.
 */
package jp.obnotia.sc2.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fires an ACTION_VIEW intent for the receiver string; when no app can handle it, the exception is
 * printed and nothing else happens.
 */
fun String.openBrowser(context: Context) {
    try {
        val url = Uri.parse(this)
        val intent = Intent(Intent.ACTION_VIEW, url)
        context.startActivity(intent)
    } catch (ex: ActivityNotFoundException) {
        ex.printStackTrace()
    }
}

fun View.setBackgroundColorByHex(color: String?) {
    if (color != null) {
        try {
            // Any error from parseFromRGBA lands in the catch below, leaving the existing
            // background in place.
            val color = color.parseFromRGBA()
            this.setBackgroundColor(color)
        } catch (e: Exception) {
            android.util.Log.e("SC2-PN-SDK", "Unknown color $color")
        }
    }
}

/**
 * Strings longer than seven characters are treated as #RRGGBBAA and reordered into the #AARRGGBB
 * form that Color.parseColor reads, so "#11223344" becomes "#44112233"; shorter strings such as
 * "#112233" are parsed unchanged.
 */
fun String.parseFromRGBA(): Int {
    return if (this.length > 7) {
        val newColor = this.substring(0, 1) + this.substring(7, 9) + this.substring(1, 7)
        Color.parseColor(newColor)
    } else {
        Color.parseColor(this)
    }
}

fun TextView.setTextColorByHex(color: String?) {
    // Null or empty input is ignored; other strings go straight to Color.parseColor, so no RGBA
    // reordering happens here.
    if (!color.isNullOrEmpty()) {
        try {
            setTextColor(Color.parseColor(color))
        } catch (e: Exception) {
            android.util.Log.e("SC2-PN-SDK", "Unknown color $color")
        }
    }
}

fun View.tintBorderDrawableByHex(color: String?, borderSize: Int) {
    if (!color.isNullOrEmpty()) {
        // Works only when the current background is a GradientDrawable, such as one set by
        // setCustomUI or setTintUI; any other background makes the cast fail, and that failure is
        // logged like a bad color.
        try {
            (background as GradientDrawable).setStroke(borderSize, Color.parseColor(color))
        } catch (e: Exception) {
            android.util.Log.e("SC2-PN-SDK", "Unknown color $color")
        }
    }
}

/**
 * Replaces the background with a rectangle that has a corner radius of 100 px and an optional 3 px
 * stroke; a null color skips that part, and the log message names only the background color.
 */
fun View.setCustomUI(backgroundColor: String? = null, strokeColor: String? = null) {
    try {
        val outerRadius = 100F //radius of the background
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        if (backgroundColor != null) gradientDrawable.setColor(Color.parseColor(backgroundColor))
        if (strokeColor != null) gradientDrawable.setStroke(3, Color.parseColor(strokeColor))
        gradientDrawable.cornerRadius = outerRadius
        background = gradientDrawable
    } catch (e: java.lang.Exception) {
        android.util.Log.e("SC2-PN-SDK", "Unknown color $backgroundColor")
    }
}

/**
 * Like setCustomUI but with square corners and no stroke.
 */
fun View.setTintUI(color: String? = null) {
    try {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        if (color != null) gradientDrawable.setColor(Color.parseColor(color))
        background = gradientDrawable
    } catch (e: java.lang.Exception) {
        android.util.Log.e("SC2-PN-SDK", "Unknown color $color")
    }
}

/**
 * Glide loads the data into a target that keeps nothing: onFailure receives Glide's error message,
 * and onSuccess runs once the drawable is ready.
 */
fun Context.saveToLocal(data: Any, onFailure: (String?) -> Unit, onSuccess: () -> Unit) {
    Glide.with(this)
            .load(data)
            .listener(object : RequestListener<Drawable> {

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                    // Image download failed. The process is interrupted and callbacks to report the failure are executed.
                    onFailure(e?.message)

                    // Returning false lets Glide still hand the failure on to the target.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Success is reported from the target below, not here.
                    return false
                }
            })
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Image saved successfully.
                    onSuccess()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // Image save cleared.
                }
            })
}

/**
 * True only when the whole string matches Android's web URL pattern, not just part of it.
 */
val String.isURL get() = Patterns.WEB_URL.matcher(this).matches()

/**
 * Glide.with(view) ties the request to the view's lifecycle, and into(this) replaces any earlier
 * request on the same view.
 */
fun ImageView.load(data: String?) {
    Glide.with(this)
            .load(data)
            .into(this)
}

fun ImageView.load(data: Drawable?) {
    Glide.with(this)
            .load(data)
            .into(this)
}

fun ImageView.load(resId: Int) {
    Glide.with(this)
            .load(resId)
            .into(this)
}

fun View.setVisibilityOrGone(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * The callback runs before Glide puts the result into the view.
 */
fun ImageView.loadCallback(data: String?, onSuccess: () -> Unit, onFailure: () -> Unit) {
    Glide.with(this)
            .load(data)
            .listener(object: RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                    onFailure()

                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    onSuccess()

                    return false
                }
            })
            .into(this)
}

/**
 * The same placeholder shows while loading and is kept as the error image on failure; both
 * callbacks are optional.
 */
fun ImageView.loadCouponImage(
    data: String?,
    placeHolder: Drawable?,
    onSuccess: (() -> Unit)? = null,
    onFailure: (() -> Unit)? = null
) {
    Glide.with(this)
        .load(data)
        .placeholder(placeHolder)  // Set placeholder while loading
        .error(placeHolder)        // Set error image if loading fails
        .listener(object: RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                onFailure?.invoke()
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                onSuccess?.invoke()
                return false
            }
        })
        .into(this)
}

/**
 * Returns a copy of newJson plus the top-level keys that only oldJson has; on a clash newJson
 * wins, and nested objects are not merged, so old {a:1,b:2} with new {b:3} gives {b:3,a:1}.
 */
fun mergeMissing(oldJson: JSONObject, newJson: JSONObject): JSONObject {
    // Convert the newJson to string to create a deep copy as equivalent
    val mergedJson = JSONObject(newJson.toString())
    val keys = oldJson.keys()

    while (keys.hasNext()) {
        val key = keys.next()
        if (!mergedJson.has(key)) {
            mergedJson.put(key, oldJson.get(key))
        }
    }
    return mergedJson
}

/**
 * Equal lengths plus every obj1 key being present in obj2 means both objects have the same key
 * set; nested objects and arrays recurse, and other values are compared with equals, so boxed
 * numbers must also share a type.
 */
fun jsonEquals(obj1: JSONObject, obj2: JSONObject): Boolean {
    if (obj1.length() != obj2.length()) return false

    val keys = obj1.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        if (!obj2.has(key)) return false

        val value1 = obj1.get(key)
        val value2 = obj2.get(key)

        when {
            value1 is JSONObject && value2 is JSONObject -> {
                if (!jsonEquals(value1, value2)) return false
            }
            value1 is JSONArray && value2 is JSONArray -> {
                if (!jsonArrayEquals(value1, value2)) return false
            }
            value1 != value2 -> return false
        }
    }
    return true
}

/**
 * Compares the arrays element by element in order, using the same rules as jsonEquals.
 */
fun jsonArrayEquals(arr1: JSONArray, arr2: JSONArray): Boolean {
    if (arr1.length() != arr2.length()) return false

    for (i in 0 until arr1.length()) {
        val value1 = arr1.get(i)
        val value2 = arr2.get(i)

        when {
            value1 is JSONObject && value2 is JSONObject -> {
                if (!jsonEquals(value1, value2)) return false
            }
            value1 is JSONArray && value2 is JSONArray -> {
                if (!jsonArrayEquals(value1, value2)) return false
            }
            value1 != value2 -> return false
        }
    }
    return true
}

/**
 * True for String, the boxed primitive types and Date; JSONObject, JSONArray and JSONObject.NULL
 * give false.
 */
fun isPrimitiveOrDate(value: Any): Boolean {
    return value is String || value is Int || value is Long || value is Double || value is Float ||
            value is Boolean || value is Short || value is Byte || value is Char || value is Date
}

/**
 * The result is a Long: 5 gives 5 * 60 = 300, then 300 * 1000L = 300000.
 */
fun minutesToMillisecond(minutes: Int) = minutes.times(60).times(1000L)
