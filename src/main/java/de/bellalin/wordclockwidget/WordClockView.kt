/*
 * Plain View that passes every onDraw to a WordClockCanvas built with the given display type.
 */
package de.bellalin.wordclockwidget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View

@SuppressLint("ViewConstructor")
class WordClockView (context: Context, type: Int) : View(context) {

	private val wCanvas: WordClockCanvas = WordClockCanvas(type)

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		wCanvas.draw(canvas, context)
	}
}
