/*
 * Lets the user pick a tempo from a spinner, and serves as the view of a TempoPresenter built over
 * the data and profile stores. The presenter is created in onCreate and the widgets are bound in
 * onCreateView. onStart then fills the spinner, together with the presenter's SparseIntArray from
 * spinner position to tempo, using the stored profile. Each selection writes the mapped tempo back
 * to the profile store and refreshes the presenter. The WeightView methods below update the
 * widgets.
 */
package app.firstload

import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import account.PremiumStatus
import app.weight.WeightEntry
import presentation.TempoPresenter

/**
 * A [Fragment] that allows the user to choose the "Tempo".
 *
 * The "Tempo" is chosen through a Spinner.
 */
class TempoFragment : Fragment(), WeightView, AdapterView.OnItemSelectedListener {

    lateinit var presenter : TempoPresenter

    lateinit var weeksGoalTv : TextView
    lateinit var notificationTv : TextView
    lateinit var tempoSpinner : Spinner
    lateinit var weeksGoalSummaryTv: TextView
    lateinit var tempoSummaryTv: TextView
    lateinit var calorieGoalTv: TextView


    /**
     * The presenter is built before any view exists and gets this fragment as its view, so it must
     * not touch the widgets until onCreateView has bound them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TempoPresenter(
                this,
                CalorieApplication.getInstance(requireActivity()).getDataStore(),
                CalorieApplication.getInstance(requireActivity()).getProfileStore()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_tempo, container, false)
        calorieGoalTv = contentView.findViewById(R.id.tempo_fragment_calorie_goal)
        weeksGoalTv = contentView.findViewById(R.id.tempo_fragment_weeks_goal)
        notificationTv = contentView.findViewById(R.id.tempo_fragment_tv)
        tempoSpinner = contentView.findViewById(R.id.tempo_fragment_spinner)
        weeksGoalSummaryTv = contentView.findViewById(R.id.tempo_fragment_weeks_goal_summary_tv)
        tempoSummaryTv = contentView.findViewById(R.id.tempo_fragment_summary_tv)
        return contentView
    }

    override fun onStart() {
        super.onStart()
        // Both casts assume the presenter's store and mapping objects have these concrete types,
        // and anything else throws ClassCastException.
        val profile = (presenter.profileStore as PremiumStatus).profileData
        val percentagePlaceholder = resources.getString(R.string.tempo_fragment_percentage_placeholder)
        val tempoOptions = ArrayList<String>()
        // The mapping is the presenter's own object, so onItemSelected reads what is put here, and
        // each onStart overwrites the same keys.
        val map = presenter.positionToTempo as SparseIntArray
        val goal = profile.isLosingWeight()

        // initialize array of options and mapping
        when {
            // When losing weight, four options at positions 0 to 3 map to tempos 0 to 3 and get
            // minus-signed percentage labels.
            goal -> {
                map.put(0, 0)
                map.put(1, 1)
                map.put(2, 2)
                map.put(3, 3)
                tempoOptions.add("-" + String.format(percentagePlaceholder, .25f))
                tempoOptions.add("-" + String.format(percentagePlaceholder, .50f))
                tempoOptions.add("-" + String.format(percentagePlaceholder, .75f))
                tempoOptions.add("-" + String.format(percentagePlaceholder, 1f))
            }

            // Otherwise, a stored tempo of 5 or 6 gives two plus-signed options, with position 0
            // mapped to 5 and position 1 to 6.
            profile.tempo == 5 || profile.tempo == 6 -> {
                map.put(0, 5)
                map.put(1, 6)
                tempoOptions.add("+" + String.format(percentagePlaceholder, .25f))
                tempoOptions.add("+" + String.format(percentagePlaceholder, .50f))
            }

            // Tempo 4 adds no options, so the spinner stays empty and showProgress hides the tempo
            // controls.
            profile.tempo == 4 -> {
                (presenter.view as WeightView).showProgress()
            }
        }
        val adapter = ArrayAdapter(requireActivity(), R.layout.spinner_item, tempoOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        tempoSpinner.adapter = adapter
        // For example, with stored tempo 6 in the plus branch, indexOfValue finds key 1, which is
        // under the two options, so position 1 is selected. A tempo missing from the map gives -1
        // and keeps the default selection.
        val storedIndex = map.indexOfValue(profile.tempo)
        if (storedIndex >= 0 && map.keyAt(storedIndex) < tempoOptions.size) {
            tempoSpinner.setSelection(map.keyAt(storedIndex))
        }
        // Once laid out with a non-empty adapter, the spinner reports its initial selection,
        // storing the tempo for the selected position.
        tempoSpinner.onItemSelectedListener = this
        presenter.refresh()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // SparseIntArray.get returns 0 for a position with no mapping.
        val tempo = (presenter.positionToTempo as SparseIntArray).get(position)

        (presenter.profileStore as PremiumStatus).setTempo(tempo)

        presenter.refresh()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun showProgress() {
        // Only the notification text and the tempo and weeks controls are hidden, so the calorie
        // goal text stays visible.
        weeksGoalTv.visibility = View.INVISIBLE
        weeksGoalSummaryTv.visibility = View.INVISIBLE
        tempoSpinner.visibility = View.INVISIBLE
        tempoSummaryTv.visibility = View.INVISIBLE
        notificationTv.visibility = View.INVISIBLE
    }

    override fun hideProgress() {
        notificationTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.perWeek)) // change color right away
        notificationTv.setText(R.string.tempo_fragment_notification_message)
    }

    override fun showErrorMessage() {
        notificationTv.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red)) // change color right away
        notificationTv.setText(R.string.tempo_fragment_error_message)
    }

    override fun onResume() {
        super.onResume()
        presenter.refresh()
    }

    override fun displayEntry(userVariables: WeightEntry) {
        val kgPlaceholder = resources.getString(R.string.display_entry_kg_placeholder)
        // The calorie goal is formatted into the placeholder string taken from resources.
        val caloriesString = String.format(kgPlaceholder, userVariables.calorieGoal)
        val weeks = userVariables.weeks
        // The week count both picks the plural form and fills its placeholder, so 1 uses the
        // singular text.
        val weeksString = resources.getQuantityString(R.plurals.display_entry_weeks_text, weeks, weeks)
        calorieGoalTv.text = caloriesString
        weeksGoalTv.text = weeksString
    }
}
