/*
 * Turns a list of shared food items into list rows showing the owner's photo or first-letter
 * avatar, the owner's name and the food's full name. Rows are inflated once and then bound by
 * position from items, and tapping a row hands that row's item to the callback through a click
 * listener.
 */
package com.cyvavel.caloriecounter.ui.social

import com.cyvavel.caloriecounter.R
import app.billing.compat.ImageLoader
import sharing.FoodItem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.CircleTextImageView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.ItemClickListener

import app.signin.CallbackHandler

import de.hdodenhof.circleimageview.CircleImageView

class SharedFoodsAdapter(val callback: CallbackHandler) : RecyclerView.Adapter<SharedFoodViewHolder>() {
    /**
     * Backs both the count and the binding by position, and adding to this list does not by itself
     * tell the RecyclerView to redraw.
     */
    val items = ArrayList<FoodItem>()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SharedFoodViewHolder, position: Int) {
        val food = items.get(position)
        val user = food.owner
        val name = user.name
        val profileImage = holder.avatarViews
        // Both branches set the visibility of both avatar views, because a recycled holder keeps
        // whatever state the previous row left.
        if (user.photoUrl != null) {
            val url = user.photoUrl!!
            val avatar = profileImage.lock as CircleImageView
            avatar.visibility = View.VISIBLE
            (profileImage.map as CircleTextImageView).visibility = View.INVISIBLE
            ImageLoader.load(R.drawable.ic_avatar_placeholder, avatar, url)
        } else {
            (profileImage.lock as CircleImageView).visibility = View.INVISIBLE
            val letters = profileImage.map as CircleTextImageView
            letters.visibility = View.VISIBLE
            letters.setFirstLetterTextWithMaterialColor(name)
        }
        holder.nameView.text = name
        holder.infoView.text = food.food.foodName.fullName
        // A new listener is made on each bind so a recycled row reports its current item, not the
        // one it showed before.
        holder.itemView.setOnClickListener(ItemClickListener(1, callback, food))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SharedFoodViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_shared_food, parent, false)
        return SharedFoodViewHolder(view)
    }
}
