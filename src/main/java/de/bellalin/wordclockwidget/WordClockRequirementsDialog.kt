/*
 * Shown when exact alarms cannot be scheduled. Its one button opens the system screen for granting
 * exact-alarm scheduling and then closes this dialog.
 */
package de.bellalin.wordclockwidget

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

class WordClockRequirementsDialog : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.word_clock_requirements_dialog)
        setFinishOnTouchOutside(false) // keep the dialog open until the user confirms
        val yesButton = findViewById<Button>(R.id.permissionYes)

        yesButton.setOnClickListener {
            // This action is the platform's request screen for the exact-alarm permission.
            startActivity(Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"))
            finish()
        }

    }

}
