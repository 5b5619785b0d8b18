package com.cyvavel.caloriecounter.ui.date.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.util.AppUtils
import app.weight.WeightHeaderPresenter
import app.weight.WeightView
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.common.DatePickerFragment
import com.cyvavel.caloriecounter.ui.date.DateHeaderView
import java.text.DateFormat

/**
 * Adds the weight of one day, picked in the date header (arrows, or a tap on the date for a
 * calendar). There is one weight a day: a weight on a day that has one replaces it, and future
 * days are refused. Weights outside [MIN_WEIGHT]..[MAX_WEIGHT] kg are refused.
 */
class AddWeightFragment : Fragment(), WeightView {

    lateinit var warningText: TextView
    /** Formats the day of an already stored weight in the warning. */
    @JvmField val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    lateinit var viewModel: AddWeightViewModel
    private lateinit var presenter: WeightHeaderPresenter
    private lateinit var weightInput: EditText
    private lateinit var saveButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = CalorieApplication.getInstance(activity)
        viewModel = AddWeightViewModel(app.getWeightRepository(), app.getProfileStore())
        presenter = WeightHeaderPresenter(this, AppUtils(5), app.getWeightRepository(), app.getDateSelectionTracker())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_add_weight, container, false)
        warningText = root.findViewById(R.id.add_weight_warning)
        weightInput = root.findViewById(R.id.add_weight_input)
        saveButton = root.findViewById(R.id.add_weight_save)
        val header = root.findViewById<DateHeaderView>(R.id.add_weight_date)
        header.setOnDateChangeListener { viewModel.setDate(it) }
        header.dateText.setOnClickListener {
            val picker = DatePickerFragment()
            picker.date = header.displayDate.toLocalDate()
            picker.listener = DatePickerFragment.DatePickedListener { header.showDate(it.toDateTimeAtStartOfDay()) }
            picker.show(parentFragmentManager, "addWeightDate")
        }
        viewModel.date.observe(viewLifecycleOwner) {
            saveButton.isEnabled = true
            presenter.updateForDate(it)
        }
        saveButton.setOnClickListener { save() }
        viewModel.setDate(header.displayDate)
        return root
    }

    /** A weight cannot be added for a day still to come. */
    fun onFutureDate() {
        saveButton.isEnabled = false
        warningText.visibility = View.VISIBLE
        warningText.setTextColor(ContextCompat.getColor(requireContext(), R.color.dangerousRed))
        warningText.setText(R.string.add_weight_future_date)
    }

    private fun save() {
        val text = weightInput.text.toString().trim().replace(',', '.')
        val weight = text.toFloatOrNull()
        when {
            text.isEmpty() -> weightInput.error = getString(R.string.add_weight_empty)
            weight == null || weight < MIN_WEIGHT || weight > MAX_WEIGHT ->
                weightInput.error = getString(R.string.add_weight_out_of_range, MIN_WEIGHT, MAX_WEIGHT)
            else -> {
                viewModel.save(weight)
                requireActivity().finish()
            }
        }
    }

    companion object {
        /** The weight range (kg) the profile accepts too. */
        const val MIN_WEIGHT = 35f
        const val MAX_WEIGHT = 200f
    }
}
