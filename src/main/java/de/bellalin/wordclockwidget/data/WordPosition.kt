package de.bellalin.wordclockwidget.data

/**
 * A word on the letter grid: its first cell, counted row by row, and its number of letters.
 */
class WordPosition(val offset: Int, val length: Int)
