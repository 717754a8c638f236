/*
 * Draws the word clock on the live wallpaper's surface through a WordClockCanvas of wallpaper
 * type, one engine per onCreateEngine call. Each draw locks, paints and posts the surface, then
 * reposts itself on the main looper for the next full minute while visible; hiding or destroying
 * the surface drops the pending draw, and becoming visible or a surface change draws at once.
 */
package de.bellalin.wordclockwidget

import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import de.bellalin.wordclockwidget.lang.WordClockDisplay

/**
 * Live wallpaper: draws the word clock on the wallpaper's surface while visible, each minute anew.
 */
class WordClockWallpaperService : WallpaperService() {

	override fun onCreateEngine(): Engine = WordClockEngine()

	inner class WordClockEngine : Engine() {
		private val wCanvas = WordClockCanvas(WordClockDisplay.TYPE_WALLPAPER)
		private val handler = Handler(Looper.getMainLooper())
		private val drawRunner = Runnable { draw() }

		override fun onVisibilityChanged(visible: Boolean) {
			if (visible) draw() else handler.removeCallbacks(drawRunner)
		}

		override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
			super.onSurfaceChanged(holder, format, width, height)
			draw()
		}

		override fun onSurfaceDestroyed(holder: SurfaceHolder) {
			super.onSurfaceDestroyed(holder)
			handler.removeCallbacks(drawRunner)
		}

		private fun draw() {
			val canvas = surfaceHolder.lockCanvas() ?: return
			try {
				wCanvas.draw(canvas, this@WordClockWallpaperService)
			} finally {
				surfaceHolder.unlockCanvasAndPost(canvas)
			}
			// Next draw on the coming full minute.
			handler.removeCallbacks(drawRunner)
			// Delay to the next minute boundary: at 45 300 ms past a minute the remainder is
			// 45300, so the draw comes 14 700 ms later.
			if (isVisible) handler.postDelayed(drawRunner, 60000 - System.currentTimeMillis() % 60000)
		}
	}
}
