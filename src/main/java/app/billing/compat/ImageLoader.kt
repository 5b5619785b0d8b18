package app.billing.compat

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors

/**
 * Loads a picture from a URL into an ImageView off the main thread (okhttp + BitmapFactory). The
 * view keeps what it shows (or the placeholder) when there is no URL or the download fails.
 */
object ImageLoader {
    private val client by lazy { OkHttpClient() }
    private val executor by lazy { Executors.newFixedThreadPool(2) }

    /** Shows [placeholderRes] at once, then the picture at [url] once it has arrived. */
    @JvmStatic
    fun load(placeholderRes: Int, view: ImageView, url: String?) {
        view.setImageResource(placeholderRes)
        fetch(view, url)
    }

    @JvmStatic
    fun load(context: Context, view: ImageView, url: String?, placeholder: Any?) {
        fetch(view, url)
    }

    private fun fetch(view: ImageView, url: String?) {
        // The tag marks the latest request, so a recycled view never gets an older picture.
        view.tag = url
        if (url.isNullOrBlank()) return
        executor.execute {
            val bitmap = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) view.post { if (view.tag == url) view.setImageBitmap(bitmap) }
        }
    }
}
