package de.bellalin.wordclockwidget.pref

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import de.bellalin.wordclockwidget.R

/**
 * A colour stored as ARGB int. A click opens layout dialog_color_picker, where the colour is typed
 * as hex (#AARRGGBB or #RRGGBB) beside the old and the new colour.
 */
class ColorPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any = Color.parseColor(a.getString(index))

    override fun onSetInitialValue(defaultValue: Any?) {
        // The default is stored so that the dialog shows the colour the widget uses.
        if (defaultValue != null) persistInt(defaultValue as Int)
    }

    override fun onClick() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null)
        val color = getPersistedInt(0)
        val hex = view.findViewById<EditText>(R.id.hex_val)
        val newPanel = view.findViewById<View>(R.id.new_color_panel)
        view.findViewById<View>(R.id.old_color_panel).setBackgroundColor(color)
        newPanel.setBackgroundColor(color)
        hex.setText(String.format("#%08X", color))
        hex.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                parse(s.toString())?.let { newPanel.setBackgroundColor(it) }
            }
        })
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_color_picker)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> parse(hex.text.toString())?.let { persistInt(it) } }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Returns null for an empty or malformed text, so the colour stays as it was. */
    private fun parse(text: String): Int? = try {
        Color.parseColor(text.trim())
    } catch (e: RuntimeException) {
        null
    }
}
