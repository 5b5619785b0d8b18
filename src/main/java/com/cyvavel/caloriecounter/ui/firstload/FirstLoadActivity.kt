/*
 * Shows the first-load screen, where a new user picks a weight goal or goes to sign in, and logs
 * analytics for each choice. On creation it logs the detected country and builds a
 * FirstLoadNavigator over the profile repository. It then styles the three goal buttons as an
 * enlarged, colored title line over a colored subtitle line, and registers itself as the click
 * handler for all four buttons. Clicks either open AccountActivity or pass a page value to the
 * navigator. The navigator is cleared in onDestroy, so the safe calls skip navigation after that.
 */
package com.cyvavel.caloriecounter.ui.firstload

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.firstload.FirstLoadNavigator
import app.firstload.FirstLoadScreen
import com.google.firebase.analytics.FirebaseAnalytics
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.createTimestampBundle
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.account.AccountActivity

class FirstLoadActivity : LocalizedActivity(), FirstLoadScreen, OnClickListener {

    /**
     * A single RelativeSizeSpan instance is shared by every button title and scales it to 1.2
     * times the button's text size.
     */
    val enlargeSpan = RelativeSizeSpan(1.2f)
    /**
     * Both color spans are assigned in onCreate and must be set before setButtonText runs,
     * otherwise reading them throws UninitializedPropertyAccessException.
     */
    lateinit var titleSpan: ForegroundColorSpan
    lateinit var subtitleSpan: ForegroundColorSpan

    override var presenter: FirstLoadNavigator? = null

    lateinit var analytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.first_load_activity_layout)

        // All setup is inside this check, so analytics, the navigator and the button wiring are
        // set up only while no navigator exists yet.
        if (presenter == null) {
            // The detected country code is logged under COUNTRY_DETERMINE in a timestamped bundle
            // before the rest of the screen is built.
            val countryCode = LanguageSelector.detectCountryCode(this)
            val countryAnalytics = getAnalytics(this)
            val countryBundle = createTimestampBundle()
            countryBundle.putString("COUNTRY", countryCode)
            countryAnalytics.logEvent("COUNTRY_DETERMINE", countryBundle)
            analytics = getAnalytics(this)
            presenter =
                FirstLoadNavigator(this, CalorieApplication.getInstance(this).getProfileRepository())
            val titleTextColor =
                ContextCompat.getColor(this, R.color.firstload_button_title_text_color)
            val subtitleTextColor =
                ContextCompat.getColor(this, R.color.firstload_button_subtitle_text_color)
            titleSpan = ForegroundColorSpan(titleTextColor)
            subtitleSpan = ForegroundColorSpan(subtitleTextColor)

            val looseWeightButton = findViewById<Button>(R.id.loose_weight_button)
            val gainWeightButton = findViewById<Button>(R.id.gain_weight_button)
            val maintainWeightButton = findViewById<Button>(R.id.maintain_weight_button)

            // Turning off all caps keeps the mixed-case styled text exactly as written.
            looseWeightButton.isAllCaps = false
            gainWeightButton.isAllCaps = false
            maintainWeightButton.isAllCaps = false

            // Each goal string must hold a title and a subtitle separated by a newline, as
            // setButtonText requires.
            setButtonText(looseWeightButton, R.string.i_want_to_loose_weight)
            setButtonText(gainWeightButton, R.string.i_want_to_gain_weight)
            setButtonText(maintainWeightButton, R.string.i_want_to_maintain_weight)

            findViewById<View>(R.id.already_have_acc_button).setOnClickListener(this)
            findViewById<View>(R.id.loose_weight_button).setOnClickListener(this)
            findViewById<View>(R.id.gain_weight_button).setOnClickListener(this)
            findViewById<View>(R.id.maintain_weight_button).setOnClickListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    /**
     * Splits the string at newlines and uses only the first two pieces. For example, "Title\nSub"
     * gives a 1.2x title-colored "Title\n" followed by a subtitle-colored "Sub". A string with no
     * newline yields a single segment, so reading segments[1] throws IndexOutOfBoundsException,
     * and any pieces after the second are dropped.
     */
    fun setButtonText(button: Button, @StringRes stringId: Int) {
        val segments = resources.getString(stringId).split("\n")
        val title = segments[0]
        val subtitle = segments[1]
        // The newline is added back after the title so the appended subtitle starts on its own
        // line.
        val titleString = SpannableString(title + "\n")
        titleString.setSpan(titleSpan, 0, titleString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleString.setSpan(enlargeSpan, 0, titleString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val subtitleString = SpannableString(subtitle)
        subtitleString.setSpan(
            subtitleSpan,
            0,
            subtitleString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Setting the title first and then appending keeps the spans of both parts in the button's
        // text.
        button.text = titleString
        button.append(subtitleString)
    }

    /**
     * Each click is logged as a timed event before it acts. The three goal buttons each pass a
     * different page value to the navigator.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.already_have_acc_button -> {
                analytics.logTimedEvent("ON_FIRST_LOAD_LOGIN_CLICK")
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing AccountActivity
                // in the task instead of stacking another copy on top.
                startActivity(
                    Intent(
                        this,
                        AccountActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }

            R.id.loose_weight_button -> {
                analytics.logTimedEvent("ON_FIRST_LOAD_LOOSE_WEIGHT_CLICK")
                presenter?.navigateToPager(0)
            }

            R.id.gain_weight_button -> {
                analytics.logTimedEvent("ON_FIRST_LOAD_GAIN_WEIGHT_CLICK")
                presenter?.navigateToPager(5)
            }

            R.id.maintain_weight_button -> {
                analytics.logTimedEvent("ON_FIRST_LOAD_MAINTAIN_WEIGHT_CLICK")
                presenter?.navigateToPager(4)
            }
        }
    }
}
