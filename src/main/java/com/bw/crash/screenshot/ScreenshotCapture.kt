/*
 * Captures the activity's window as a JPEG screenshot and returns it as Base64 along with the
 * final size and a timestamp. setActivity must be called before capture(), and only a weak
 * reference to the activity is kept between them. capture() gets a bitmap, scales it down to
 * maxWidth, compresses and encodes it, then recycles the intermediate bitmaps. On API 26+ the
 * bitmap comes from PixelCopy, with view drawing and a top-level window overlay as fallbacks, and
 * SurfaceView and TextureView contents are drawn on top. Copy and draw requests are posted to the
 * main looper, and the calling thread waits on a latch for up to timeoutMs each time.
 */
package com.bw.crash.screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Base64
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.RequiresApi

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * quality is the first JPEG quality tried. maxWidth caps the output width. timeoutMs applies to
 * each separate wait, so one capture can block for several timeouts in total.
 */
internal class ScreenshotCapture(
    private val quality: Int = 60,
    private val maxWidth: Int = 720,
    private val timeoutMs: Long = 500
) {
    companion object {
        /**
         * The 102400-byte cap applies to the JPEG bytes; the Base64 text is about a third larger.
         */
        private const val MAX_SCREENSHOT_SIZE = 100 * 1024
    }

    /**
     * Once the activity has been collected, capture() returns null.
     */
    private var activityRef: WeakReference<Activity>? = null

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /**
     * Returns null when there is no activity or no bitmap, or when any Exception is thrown along
     * the way, including one from createBitmap on a zero-sized view.
     */
    fun capture(): ScreenshotResult? {
        val activity = activityRef?.get() ?: return null
        return try {
            val bitmap = captureBitmap(activity) ?: return null
            val scaled = scaleBitmap(bitmap)
            val result = compressAndEncode(scaled)
            // Recycle original bitmap if it was replaced by a scaled copy
            if (bitmap != scaled) {
                bitmap.recycle()
            }
            // scaled is the same object as bitmap when no scaling happened, so it is recycled
            // exactly once either way.
            scaled.recycle()
            result
        } catch (_: Exception) {
            null
        }
    }

    private fun captureBitmap(activity: Activity): Bitmap? {
        val window = activity.window ?: return null
        val decorView = window.decorView

        // API 26+: try PixelCopy first, then fill SurfaceView/TextureView layers that
        // decorView.draw cannot see. A mostly black frame falls back to drawing the views.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            captureCompositedWindow(decorView, window)
        } else {
            captureWithDraw(decorView)
        }
    }

    /**
     * The fallbacks run in order: PixelCopy of the window, then drawing the decor view, then the
     * topmost visible non-black root view. Each later result replaces the earlier bitmap only when
     * it is non-null.
     */
    private fun captureCompositedWindow(decorView: View, window: Window): Bitmap? {
        var bitmap = captureWithPixelCopy(decorView, window)
        if (bitmap == null || isMostlyBlack(bitmap)) {
            val draw = captureWithDraw(decorView)
            // This is computed before bitmap is reassigned, so a black drawn frame still triggers
            // the overlay search.
            val needsOverlay = draw == null || isMostlyBlack(draw)
            if (draw != null) {
                bitmap?.recycle()
                bitmap = draw
            }
            if (needsOverlay) {
                val overlay = captureTopLevelOverlay()
                if (overlay != null) {
                    bitmap?.recycle()
                    bitmap = overlay
                }
            }
        }

        val layers = mutableListOf<RenderLayer>()
        // Only shown views whose surface is valid are copied. A failed copy simply adds no layer.
        findSurfaceViews(decorView).filter { it.isShown && it.holder.surface.isValid }.forEach { surfaceView ->
            captureSurfaceWithPixelCopy(surfaceView)?.let { layers.add(RenderLayer(surfaceView, it)) }
        }
        findTextureViews(decorView).filter { it.isShown && it.isAvailable }.forEach { textureView ->
            captureTextureView(textureView)?.let { layers.add(RenderLayer(textureView, it)) }
        }
        // With no layers, the window bitmap is returned as is, and it may be null.
        if (layers.isEmpty()) return bitmap

        val composed = composeRenderLayers(decorView, bitmap, layers)
        // Uses an identity check because composeRenderLayers can return windowBitmap itself on
        // failure or when the decor view has zero size.
        if (composed !== bitmap) bitmap?.recycle()
        layers.forEach { it.bitmap.recycle() }
        return composed
    }

    // Samples a 12x12 grid; the frame counts as black when nearly all samples are dark.
    private fun isMostlyBlack(bitmap: Bitmap): Boolean {
        if (bitmap.width <= 0 || bitmap.height <= 0) return true
        var black = 0
        for (y in 0 until 12) {
            for (x in 0 until 12) {
                // The 12 samples per axis span both edges. With a width of 1080, x=0 maps to 0,
                // x=5 to 490 and x=11 to 1079.
                val color = bitmap.getPixel((bitmap.width - 1) * x / 11, (bitmap.height - 1) * y / 11)
                // A sample counts as dark when each colour channel is at most 8. Alpha is ignored.
                if (Color.red(color) <= 8 && Color.green(color) <= 8 && Color.blue(color) <= 8) black++
            }
        }
        // 136 of the 144 samples, about 94 percent, must be dark.
        return black >= 136
    }

    private fun captureTopLevelOverlay(): Bitmap? {
        // Walks the root views from the last in the list to the first and returns the first that
        // is shown, has a non-zero size and is not mostly black. Black candidates are recycled.
        return globalRootViews().asReversed().firstNotNullOfOrNull { root ->
            if (!root.isShown || root.width <= 0 || root.height <= 0) return@firstNotNullOfOrNull null
            captureWithDraw(root)?.let {
                if (isMostlyBlack(it)) {
                    it.recycle()
                    null
                } else {
                    it
                }
            }
        }
    }

    // Reads all window root views through the hidden WindowManagerGlobal API.
    private fun globalRootViews(): List<View> = try {
        val globalClass = Class.forName("android.view.WindowManagerGlobal")
        val manager = globalClass.getMethod("getInstance").invoke(null)
        val method = globalClass.methods.firstOrNull { it.name == "getWindowViews" && it.parameterCount == 0 }
        // Prefers a no-argument getWindowViews method and otherwise reads the mViews field. Any
        // reflection failure yields an empty list.
        val result = if (method != null) method.invoke(manager) else globalClass.getDeclaredField("mViews").apply { isAccessible = true }.get(manager)
        (result as? List<*>)?.filterIsInstance<View>().orEmpty()
    } catch (_: Throwable) {
        emptyList()
    }

    internal fun findSurfaceViews(view: View): List<SurfaceView> {
        val result = mutableListOf<SurfaceView>()
        fun visit(node: View) {
            if (node is SurfaceView) result.add(node)
            if (node is ViewGroup) for (i in 0 until node.childCount) visit(node.getChildAt(i))
        }
        visit(view)
        return result.toList()
    }

    internal fun findTextureViews(view: View): List<TextureView> {
        val result = mutableListOf<TextureView>()
        fun visit(node: View) {
            if (node is TextureView) result.add(node)
            if (node is ViewGroup) for (i in 0 until node.childCount) visit(node.getChildAt(i))
        }
        visit(view)
        return result.toList()
    }

    private fun captureTextureView(textureView: TextureView): Bitmap? {
        return try {
            // Copy the TextureView's current contents.
            textureView.bitmap?.let(Bitmap::createBitmap)
        } catch (_: Throwable) {
            null
        }
    }

    private fun composeRenderLayers(decorView: View, windowBitmap: Bitmap?, layers: List<RenderLayer>): Bitmap? {
        // A decor view with zero size cannot back a canvas, so the window bitmap passes through
        // unchanged.
        if (decorView.width <= 0 || decorView.height <= 0) return windowBitmap
        return try {
            val result = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            if (windowBitmap != null) canvas.drawBitmap(windowBitmap, 0f, 0f, null)
            val origin = IntArray(2)
            decorView.getLocationInWindow(origin)
            layers.forEach { layer ->
                val location = IntArray(2)
                layer.view.getLocationInWindow(location)
                // Offsets are relative to the decor view's window position. A surface at (0,240)
                // sized 1080x608 under a decor at (0,0) lands in Rect(0,240,1080,848).
                val left = location[0] - origin[0]
                val top = location[1] - origin[1]
                // The layer bitmap is scaled to fill the view's bounds.
                canvas.drawBitmap(layer.bitmap, null, Rect(left, top, left + layer.view.width, top + layer.view.height), null)
            }
            result
        } catch (_: Exception) {
            windowBitmap
        }
    }

    private data class RenderLayer(val view: View, val bitmap: Bitmap)

    @RequiresApi(Build.VERSION_CODES.O)
    private fun captureSurfaceWithPixelCopy(surfaceView: SurfaceView): Bitmap? {
        if (surfaceView.width <= 0 || surfaceView.height <= 0) return null
        val bitmap = Bitmap.createBitmap(surfaceView.width, surfaceView.height, Bitmap.Config.ARGB_8888)
        val latch = CountDownLatch(1)
        /**
         * The callback sets this on the pixelCopyHandler thread, and the latch makes that write
         * visible after await returns true.
         */
        var copied = false
        return try {
            val posted = requestPixelCopyOnMain(latch) {
                PixelCopy.request(surfaceView, bitmap, { result -> copied = result == PixelCopy.SUCCESS; latch.countDown() }, pixelCopyHandler)
            }
            // The bitmap is returned only when the request was posted, the callback arrived in
            // time and the copy succeeded. Every other path recycles it.
            if (!posted) { bitmap.recycle(); null }
            else if (latch.await(timeoutMs, TimeUnit.MILLISECONDS) && copied) bitmap else { bitmap.recycle(); null }
        } catch (_: Exception) { bitmap.recycle(); null }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun captureWithPixelCopy(view: View, window: Window): Bitmap? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return captureWithDraw(view)
        }

        // A zero width or height makes createBitmap throw here, outside the try. The exception
        // then reaches capture(), which returns null.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val latch = CountDownLatch(1)
        var success = false

        return try {
            val posted = requestPixelCopyOnMain(latch) {
                PixelCopy.request(
                    window,
                    bitmap,
                    { result ->
                        success = result == PixelCopy.SUCCESS
                        latch.countDown()
                    },
                    pixelCopyHandler
                )
            }
            if (!posted) {
                bitmap.recycle()
                return captureWithDraw(view)
            }

            val completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS)
            // On a timeout no draw fallback is tried here. The null makes captureCompositedWindow
            // try drawing instead.
            if (!completed) {
                bitmap.recycle()
                return null
            }

            if (!success) {
                bitmap.recycle()
                captureWithDraw(view)
            } else {
                bitmap
            }
        } catch (_: Exception) {
            bitmap.recycle()
            captureWithDraw(view)
        }
    }

    /**
     * Created once, on first use. Callbacks run on this thread, so they can arrive even while the
     * main thread itself is blocked on the latch.
     */
    private val pixelCopyHandler by lazy {
        HandlerThread("BWCrash-PixelCopy").apply { start() }.let { Handler(it.looper) }
    }

    /**
     * On the main thread the block runs inline, and the result says whether it threw. Elsewhere
     * the result is whether the post succeeded, and a throwing block releases the latch early with
     * the success flag still false.
     */
    private fun requestPixelCopyOnMain(latch: CountDownLatch, block: () -> Unit): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return try { block(); true } catch (_: Throwable) { false }
        }
        return Handler(Looper.getMainLooper()).post {
            try { block() } catch (_: Throwable) { latch.countDown() }
        }
    }

    private fun captureWithDraw(view: View): Bitmap? {
        // Drawing directly is required here: if the main thread waited on the latch, the posted
        // runnable could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return drawViewToBitmap(view)
        }

        val latch = CountDownLatch(1)
        var bitmap: Bitmap? = null

        val posted = Handler(Looper.getMainLooper()).post {
            bitmap = drawViewToBitmap(view)
            latch.countDown()
        }

        if (!posted) {
            return null
        }

        val completed = latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        // After a timeout the posted draw may still run later, but its bitmap is discarded unread.
        return if (completed) bitmap else null
    }

    private fun drawViewToBitmap(view: View): Bitmap? {
        return try {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            bitmap
        } catch (_: Exception) {
            null
        }
    }

    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        // Returning the same instance lets capture() tell by identity that there is no separate
        // original to recycle.
        if (bitmap.width <= maxWidth) return bitmap

        val ratio = maxWidth.toFloat() / bitmap.width
        // With maxWidth 720, a 1080x2400 frame gives ratio 0.667 and becomes 720x1600.
        val targetHeight = (bitmap.height * ratio).toInt()
        return Bitmap.createScaledBitmap(bitmap, maxWidth, targetHeight, true)
    }

    private fun compressAndEncode(bitmap: Bitmap): ScreenshotResult {
        val baos = ByteArrayOutputStream()
        var currentQuality = quality

        // Progressive compression to stay within 100KB
        do {
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, baos)
            currentQuality -= 10
        } while (baos.size() > MAX_SCREENSHOT_SIZE && currentQuality >= 10)

        // NO_WRAP keeps the encoded string on a single line with no line breaks.
        val base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)

        return ScreenshotResult(
            base64Data = base64,
            width = bitmap.width,
            height = bitmap.height,
            capturedAt = System.currentTimeMillis()
        )
    }
}
