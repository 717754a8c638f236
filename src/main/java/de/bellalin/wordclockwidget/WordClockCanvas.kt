/*
 * Paints a word-clock letter grid onto any Canvas. It reads colours and wallpaper sizing from the
 * default shared preferences and asks the WordClockDisplay chosen by those preferences which
 * letters are lit. It then fills the background, draws each cell centred in a board rectangle, and
 * marks up to four corners as squares. The layout fields are written by draw before its cell loop
 * and read by drawText, so drawText is only valid inside a draw pass.
 */
package de.bellalin.wordclockwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log

import androidx.preference.PreferenceManager

import de.bellalin.wordclockwidget.lang.WordClockDisplay

import kotlin.math.min

/**
 * Class to paint the word clock onto a canvas.
 *
 * @param type the display type, one of WordClockDisplay.TYPE_WIDGET, TYPE_DAYDREAM, TYPE_WALLPAPER
 */
class WordClockCanvas(private val type: Int) {

	/**
	 * Board origin, cell size and vertical text offset from the latest draw call; they persist
	 * between calls and drawText reads them.
	 */
	private var canvasLeft       = 0
	private var canvasTop        = 0
	private var letterWidth      = 0
	private var letterHeight     = 0
	private var textCenterY      = 0f

	/**
	 * Update the given canvas and paint the text.
	 *
	 * @param canvas the canvas.
	 * @param ctx the context.
	 */
	fun draw(canvas: Canvas, ctx: Context) {
		val prefs   = PreferenceManager.getDefaultSharedPreferences(ctx)
		val display = WordClockDisplay.getDisplay(prefs)
		if (display == null)
			return
		Log.d("WordClockWidget", "draw() called")
		val width   = canvas.width
		val height  = canvas.height
		// When update returns false nothing at all is painted, not even the background.
		if (display.update(type, prefs, true)) {
			var widthPercent   = 100
			var heightPercent  = 100
			var topPercent     = 0
			// Only the wallpaper shrinks the board: on a 1000x2000 canvas the defaults give a
			// 600x1800 board, top (2000-1800)*0.10 = 20 and left (1000-600)/2 = 200.
			if (type == WordClockDisplay.TYPE_WALLPAPER) {
				widthPercent   = prefs.getInt("wallpaperWidth", 60)
				heightPercent  = prefs.getInt("wallpaperHeight", 90)
				topPercent     = prefs.getInt("wallpaperTop", 10)
			}
			val boardWidth   = (width.toFloat()  * (widthPercent/100f)).toInt()
			val boardHeight  = (height.toFloat() * (heightPercent/100f)).toInt()
			canvasTop  = (((height - boardHeight) * (topPercent/100f)).toInt())
			canvasLeft = (width - boardWidth) / 2

			val bgPaint = Paint()
			bgPaint.color = prefs.getInt("bgColor", 0x88000000.toInt())
			// Forcing alpha to 255 makes the background opaque whatever alpha the stored colour
			// has, so the default 0x88000000 paints solid black.
			bgPaint.setAlpha(255)
			bgPaint.style = Paint.Style.FILL
			canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)

			// Integer division leaves the remainder unused at the right and bottom edges, e.g. a
			// 600-pixel board with 11 columns gives 54-pixel cells and 6 spare pixels.
			letterWidth  = boardWidth / display.columnCount()
			letterHeight = boardHeight / display.rowCount()

			// Letters take 80% of the smaller cell side, e.g. a 54x163 cell gives a text size of
			// 43.
			val textSize     = (0.8 * min(letterHeight, letterWidth)).toInt()

			val textPaintOn  = Paint()
			textPaintOn.color = prefs.getInt("colorOn", 0xFFFFFFFF.toInt())
			textPaintOn.textSize = textSize.toFloat()
			textPaintOn.textAlign = Paint.Align.CENTER

			val textPaintOff = Paint()
			textPaintOff.color = prefs.getInt("colorOff", 0x22FFFFFF)
			textPaintOff.textSize = textSize.toFloat()
			textPaintOff.textAlign = Paint.Align.CENTER

			val bounds       = Rect()
			// The bounds of "A" are relative to the baseline, so the centre is negative; drawText
			// subtracts it to move the baseline down until the glyph sits centred in its cell.
			textPaintOn.getTextBounds("A", 0, 1, bounds)
			textCenterY      = bounds.exactCenterY()

			for(row in 0 until display.rowCount()) {
				for(col in 0 until display.columnCount()) {
					val on = display.isOn(type, row, col)
					val paint = if (on) textPaintOn else textPaintOff
					drawText(canvas, display.getText(row, col), row, col, paint)
				}
			}

			val dotCount = display.getDots(type)
			val dotPaint = Paint()
			dotPaint.color = prefs.getInt("colorOn", 0xFFFFFFFF.toInt())
			dotPaint.style = Paint.Style.FILL
			// Used as the side of a square corner mark; with text size 43 it is 21 on the
			// wallpaper and 32 elsewhere.
			val radius = (textSize * (if (type == WordClockDisplay.TYPE_WALLPAPER) 0.5 else 0.75)).toInt()
			// Corners fill clockwise from top-left: top-left, top-right, bottom-right,
			// bottom-left; any count above four looks the same as four.
			if (dotCount > 0)
				canvas.drawRect(
					canvasLeft.toFloat(), canvasTop.toFloat(),
					(canvasLeft + radius).toFloat(), (canvasTop + radius).toFloat(), dotPaint
				)
			if (dotCount > 1)
				canvas.drawRect(
					(canvasLeft + boardWidth - radius).toFloat(), canvasTop.toFloat(),
					(canvasLeft + boardWidth).toFloat(), (canvasTop + radius).toFloat(), dotPaint
				)
			if (dotCount > 2)
				canvas.drawRect(
					(canvasLeft + boardWidth - radius).toFloat(), (canvasTop + boardHeight - radius).toFloat(),
					(canvasLeft + boardWidth).toFloat(), (canvasTop + boardHeight).toFloat(), dotPaint
					)
			if (dotCount > 3)
				canvas.drawRect(
					canvasLeft.toFloat(), (canvasTop + boardHeight - radius).toFloat(),
					(canvasLeft + radius).toFloat(), (canvasTop + boardHeight).toFloat(), dotPaint
					)
		}
	}

	/**
	 * The x value is the column's centre, which works because the paints use centre alignment.
	 */
	private fun drawText(
		canvas: Canvas,
		text: String,
		row: Int,
		col: Int,
		p: Paint
	) {
		canvas.drawText(
			text,
			(canvasLeft + (col * letterWidth) + letterWidth / 2).toFloat(),
			(canvasTop + (row * letterHeight) + letterHeight / 2 - textCenterY).toInt().toFloat(), p
		)
	}
}
