/*
 * First page of the add-food wizard, where the user edits brand, name, description, barcode,
 * category and an alcohol flag. Each text change rebuilds a BarcodeFoodCategoryModel from the
 * fields and stores it in the host activity's shared view model. That view model's observer then
 * shows or hides the activity's next button. Choosing a valid non-drink category, or clicking the
 * alcohol box while the model is valid, advances to the next page at most once per fragment
 * instance. Listeners are attached in onResume, so onCreateView must have bound the views first.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.ui.common.DoneActionListener
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.common.showKeyboard
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.FoodTypePickerDialog

class NewBarcodeFoodCategoryFragment : AnalyticsFragment(),
    MaterialTextInputView.OnTextChangedListener {

    /**
     * Set on the first automatic advance and never cleared, so later edits on this page never
     * auto-advance again; it is not saved, so a recreated fragment starts false.
     */
    private var alreadyAutoLoadedNextPage: Boolean = false

    private lateinit var brand: MaterialTextInputView
    private lateinit var name: MaterialTextInputView
    private lateinit var description: MaterialTextInputView
    private lateinit var barcode: MaterialTextInputView
    private lateinit var category: MaterialTextInputView
    private lateinit var isAlcohol: CheckBox

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(
            R.layout.fragment_barcode_food_new_category, container,
            false
        )
        brand = root.findViewById(R.id.brand)
        name = root.findViewById(R.id.name)
        description = root.findViewById(R.id.description)
        barcode = root.findViewById(R.id.barcode)
        isAlcohol = root.findViewById(R.id.is_alcohol)
        // Clicking the alcohol box can complete the model, so it gets the same one-time
        // auto-advance check as a category change.
        isAlcohol.setOnClickListener {
            autoLoadNextPageIfValid(currentModel())
        }
        category = root.findViewById(R.id.category)
        category.setOnClickListener { showCategoryPicker() }

        // The barcode field is prefilled from the view model, which took it from the activity's
        // intent, rather than from this fragment's arguments.
        barcode.text = pagerActivity().viewModel.barcode

        if (isBarcodeUrl(barcode.text)) {
            // A URL is not a valid barcode
            barcode.showInvalidError()
        }

        return root
    }

    /**
     * Needs both a valid model and no earlier auto-advance; showNutritionPage then stores a
     * freshly built model before paging.
     */
    private fun autoLoadNextPageIfValid(model: BarcodeFoodCategoryModel) {
        if (model.isValid() && !alreadyAutoLoadedNextPage) {
            alreadyAutoLoadedNextPage = true
            showNutritionPage()
        }
    }

    override fun onResume() {
        super.onResume()

        // The observer runs for every model pushed by triggerViewValidation, so the next button
        // follows each keystroke; a null model counts as invalid.
        pagerActivity().viewModel.foodCategoryModel
            .observe(this) { foodCategoryModel ->
                if (foodCategoryModel != null && foodCategoryModel.isValid()) {
                    enableNextPageButton()
                } else {
                    disableNextPageButton()
                }
            }

        brand.setOnTextChangedListener(this)
        name.setOnTextChangedListener(this)
        description.setOnTextChangedListener(this)
        description.editText
            .setOnEditorActionListener(DoneActionListener(description))
        barcode.setOnTextChangedListener(this)
        category.setOnTextChangedListener(this)

        // Pushes the current field contents at once so the button state matches the fields before
        // any edit, for example after returning to this page.
        triggerViewValidation()

        // The 500 ms delay lets the page settle before focusing, and the keyboard opens only if
        // brand is still empty by then.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (brand.isTextEmpty()) {
                brand.editText.showKeyboard()
            }
        }, 500)
    }

    /**
     * Every field change revalidates, but only a change to the category field can trigger the
     * automatic advance.
     */
    override fun onTextChanged(view: MaterialTextInputView) {
        val model = triggerViewValidation()
        if (view.id == R.id.category) {
            if (model.isSelectedFoodTypeDrinks()) {
                // Don't auto load the next page when drinks are selected
            } else {
                autoLoadNextPageIfValid(model)
            }
        }
    }

    override fun getAnalyticsScreenName(): String {
        return "SCREEN_BARCODE_FOOD_ADD_CATEGORY"
    }

    /**
     * Built fresh from the views on each call; nothing is cached between calls.
     */
    private fun currentModel(): BarcodeFoodCategoryModel {
        val brandText = brand.text
        val nameText = name.text
        val descriptionText = description.text
        val barcodeText = barcode.text
        val foodCategory: Int
        val foodCategoryString = category.trimmedTextOrNull
        // A blank category maps to -1 instead of calling the resolver.
        if (foodCategoryString != null) {
            foodCategory = FoodTypeResolver.resolveFoodType(context, foodCategoryString)
        } else {
            foodCategory = -1
        }

        // A hidden checkbox never counts: pick category 13, tick the box, then pick another
        // category, and the box turns INVISIBLE, so alcohol is false even though it stays checked.
        val alcohol = isAlcohol.visibility == View.VISIBLE && isAlcohol.isChecked

        return BarcodeFoodCategoryModel(
            brandText,
            nameText,
            descriptionText,
            barcodeText,
            foodCategory,
            alcohol
        )
    }

    /**
     * Matches any text containing "http" or a slash anywhere, so "http123" also counts.
     */
    private fun isBarcodeUrl(barcodeText: String?): Boolean {
        return barcodeText != null &&
                (barcodeText.contains("http") || barcodeText.contains("/"))
    }

    /**
     * The label is reset to the next text each time the button is enabled; the activity ignores
     * both calls unless this fragment is the visible page.
     */
    private fun enableNextPageButton() {
        pagerActivity().setNextPageText(this, R.string.next)
        pagerActivity().enableNextPage(this, true)
    }

    private fun disableNextPageButton() {
        pagerActivity().enableNextPage(this, false)
    }

    fun showCategoryPicker() {
        // The extra listener only toggles the alcohol checkbox; it does not revalidate or advance
        // by itself.
        val picker = FoodTypePickerDialog.Creator.create(category, false)
        picker.extraCategoryListener = object : FoodTypePickerDialog.OnCategorySelectedListener {
            override fun onCategorySelected(dialog: FoodTypePickerDialog, categoryId: Int) {
                // 13 is the alcohol category
                if (categoryId == 13) {
                    isAlcohol.visibility = View.VISIBLE
                } else {
                    isAlcohol.visibility = View.INVISIBLE
                }
            }
        }
        picker.show(parentFragmentManager)
    }

    /**
     * Throws ClassCastException if this fragment is hosted by any other activity.
     */
    private fun pagerActivity(): NewBarcodeFoodActivity {
        return requireActivity() as NewBarcodeFoodActivity
    }

    /**
     * Returns the model it stored so onTextChanged can reuse it without reading the views again.
     */
    private fun triggerViewValidation(): BarcodeFoodCategoryModel {
        val model = currentModel()
        pagerActivity().viewModel.setFoodCategoryModel(model)
        return model
    }

    /**
     * Stores the model again before paging, so the next page sees the current fields even when no
     * text change came first, as after a checkbox click.
     */
    private fun showNutritionPage() {
        pagerActivity().viewModel.setFoodCategoryModel(currentModel())
        pagerActivity().nextPage()
    }

    companion object {

        var BARCODE = "barcode"

        @JvmStatic
        fun getInstance(barcode: String): Fragment {
            // Stores the barcode under the BARCODE key in the fragment's arguments.
            val args = Bundle()
            args.putString(BARCODE, barcode)
            val fragment = NewBarcodeFoodCategoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
