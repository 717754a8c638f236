package de.bellalin.wordclockwidget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IRemoteCallback
import android.service.dreams.DreamActivity
import android.service.dreams.IDreamManager
import android.service.wallpaper.WallpaperService
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.internal.view.BaseSurfaceHolder
import de.bellalin.wordclockwidget.daydream.WordClockDaydream
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The part of Android that Robolectric leaves out: it adds a widget as a home screen does, starts
 * a dream as the dream manager does and shows a live wallpaper on a bitmap surface. Used by Start
 * and by the tests.
 */
object Host {
    val context: Context get() = RuntimeEnvironment.getApplication()
    private var lastWidgetId = 0

    /** Binds a widget id, runs WordClockConfiguration for it, then sends the provider's update. */
    fun addWidget(provider: Class<out AppWidgetProvider>): Int {
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        val host = AppWidgetHost(context, 1)
        shadowOf(host).setAppWidgetIdToAllocate(++lastWidgetId)
        val id = host.allocateAppWidgetId()
        manager.bindAppWidgetId(id, ComponentName(context, provider))
        val configuration = Robolectric.buildActivity(
            WordClockConfiguration::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        ).setup().get()
        configuration.findViewById<Button>(R.id.btnOk).performClick()
        check(shadowOf(configuration).resultCode == android.app.Activity.RESULT_OK)
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(context, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
        ShadowLooper.idleMainLooper()
        return id
    }

    fun widgetView(id: Int): View = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)

    /** Starts the dream the way the dream manager does: through a DreamActivity that gives its window. */
    fun startDream(): WordClockDaydream {
        val dream = Robolectric.buildService(WordClockDaydream::class.java).create().get()
        val dreamManager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDreamManager::class.java)) { _, method, args ->
            if (method.name == "startDreamActivity") {
                Robolectric.buildActivity(DreamActivity::class.java, args[0] as Intent).setup()
            }
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        }
        ReflectionHelpers.setField(dream, "mDreamManager", dreamManager)
        ReflectionHelpers.callInstanceMethod<Any>(
            dream, "attach",
            ClassParameter.from(IBinder::class.java, Binder()),
            ClassParameter.from(Boolean::class.javaPrimitiveType, false),
            ClassParameter.from(Boolean::class.javaPrimitiveType, false),
            ClassParameter.from(IRemoteCallback::class.java, object : IRemoteCallback.Stub() {
                override fun sendResult(data: Bundle?) {}
            })
        )
        ShadowLooper.idleMainLooper()
        return dream
    }

    fun stopDream(dream: WordClockDaydream) {
        ReflectionHelpers.callInstanceMethod<Any>(dream, "detach")
        ShadowLooper.idleMainLooper()
    }

    /** Creates the wallpaper's engine and shows it, visible, on a surface of the given size. */
    fun showWallpaper(width: Int, height: Int): Bitmap {
        val service = Robolectric.buildService(WordClockWallpaperService::class.java).create().get()
        val engine = service.onCreateEngine()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val holder = object : BaseSurfaceHolder() {
            override fun onUpdateSurface() {}
            override fun onRelayoutContainer() {}
            override fun onAllowLockCanvas() = true
            override fun isCreating() = false
            override fun setKeepScreenOn(screenOn: Boolean) {}
            override fun lockCanvas() = Canvas(bitmap)
            override fun unlockCanvasAndPost(canvas: Canvas) {}
        }
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder)
        engine.onSurfaceChanged(holder, 0, width, height)
        engine.onVisibilityChanged(true)
        return bitmap
    }

    /** The lit words in reading order, e.g. "IT IS TEN PAST FOUR". */
    fun litWords(rows: Int, cols: Int, lit: (Int, Int) -> Boolean, text: (Int, Int) -> String): String =
        (0 until rows).joinToString(" ") { r ->
            (0 until cols).joinToString("") { c -> if (lit(r, c)) text(r, c) else " " }
        }.split(" ").filter { it.isNotEmpty() }.joinToString(" ")

    /** The widget's cells of one table: lit are those drawn in the colour of active letters. */
    fun widgetCells(view: View, table: Int): List<List<TextView>> {
        val rows = view.findViewById<ViewGroup>(table)
        return (0 until rows.childCount).map { r ->
            val row = rows.getChildAt(r) as ViewGroup
            (0 until row.childCount).map { row.getChildAt(it) as TextView }
        }
    }

    fun widgetWords(view: View, colorOn: Int = 0xFFFFFFFF.toInt()): String {
        val cells = widgetCells(view, R.id.widgetTablePort)
        return litWords(cells.size, cells[0].size, { r, c -> cells[r][c].currentTextColor == colorOn }) { r, c ->
            cells[r][c].text.toString()
        }
    }
}
