/*
 * Abstract base for catalog search screens: it inflates a toolbar, search field and list, and
 * subclasses supply the list adapter and may swap or drop the divider. The search field's right
 * icon launches barcode scanning, and a scanned food opens IngredientChooseFragment inside the
 * host's sub_container. chooseMode is read from the fragment arguments in onCreate, before any
 * view exists. The host must be an AppCompatActivity and, for the ingredient chooser, a
 * FoodCatalogActivity, or the casts throw.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.common

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.ui.barcode.BarcodeScanningActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.IngredientChooseFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.InteractiveSearchView
import contracts.ActivityLaunchContract
import app.util.AppUtils.Companion.setupToolbar

abstract class SearchCatalogFragment
    : AnalyticsFragment(),
        ViewTreeObserver.OnGlobalLayoutListener {

    lateinit var searchView: InteractiveSearchView
    lateinit var recyclerView: RecyclerView
    var chooseMode = false

    // Registered in a field initializer because AndroidX requires result launchers to be
    // registered before the fragment is created; a null result from the scanner is ignored.
    private val barcodeLauncher =
            registerForActivityResult(ActivityLaunchContract(BarcodeScanningActivity::class.java)) { food ->
                if (food != null) {
                    showIngredientChooser(food)
                }
            }

    // Called on every onCreateView, so a recreated view gets a fresh adapter.
    abstract fun createAdapter(): RecyclerView.Adapter<*>

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        chooseMode = FoodCatalogActivity.SearchArgs.readSearchFlag(arguments)
    }

    // Both are bound in onCreateView; reading them earlier throws
    // UninitializedPropertyAccessException.
    lateinit var emptyView: View
    lateinit var titleView: TextView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.frg_recycler_catalog_view, container, false)
        rootView.tag = "SearchCatalogFragment"
        setupToolbar(rootView, requireActivity() as AppCompatActivity)

        setHasOptionsMenu(true)

        // save search views
        emptyView = rootView.findViewById(R.id.emptyView)
        titleView = rootView.findViewById(R.id.title)
        searchView = rootView.findViewById(R.id.searchView)
        // The right icon (barcode scan) shows on empty text only when the device has a camera.
        searchView.showRightIconOnEmpty = requireContext().packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        // Sets the icon state for the current text, which need not be empty at this point.
        searchView.updateIconVisibility(searchView.textAsString.isEmpty())

        searchView.setOnRightIconClickListener { _ ->
            barcodeLauncher.launch(Unit)
        }

        recyclerView = rootView.findViewById(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = createAdapter()

        // Paired with onGlobalLayout, which unregisters the listener on the first layout pass, so
        // it fires once.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)

        // add divider
        val divider = createItemDecoration()
        if (divider != null) {
            recyclerView.addItemDecoration(divider)
        }

        return rootView
    }

    override fun onGlobalLayout() {
        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    // Passes the food as a Parcelable under "nutrition" and replaces the content of sub_container;
    // the transaction is not put on the back stack.
    fun showIngredientChooser(food: Food) {
        val activity = requireActivity() as FoodCatalogActivity
        val fragment: Fragment = IngredientChooseFragment()
        val fragmentArguments = Bundle()
        fragmentArguments.putParcelable("nutrition", food)
        fragment.setArguments(fragmentArguments)
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.sub_container, fragment)
        transaction.commit()
    }

    // Subclasses may return null to draw no divider.
    protected open fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return DividerItemDecoration(requireContext())
    }

    // Draws the divider below every visible child, spanning the list's width inside its horizontal
    // padding; getItemOffsets is not overridden, so no extra space is reserved for it.
    class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val divider: Drawable
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Example: a child ending at 100 with bottom margin 4 and a 2-px drawable gets
                // bounds from 104 to 106.
                val top = child.bottom + params.bottomMargin
                val bottom = top + divider.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }

        init {
            // The !! throws if list_divider cannot be loaded.
            divider = ContextCompat.getDrawable(context, R.drawable.list_divider)!!
        }
    }

}
