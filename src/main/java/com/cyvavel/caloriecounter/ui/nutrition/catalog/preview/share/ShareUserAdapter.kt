/*
 * Binds the social users that can receive a shared food to list rows. Each row shows the user's
 * photo, or a coloured first letter when there is no photo, plus the name and a share button. Each
 * bind gives that button a fresh ShareUserClickListener for the row's user, and resets the
 * button's look.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.CircleTextImageView
import app.common.CommonHelpers
import de.hdodenhof.circleimageview.CircleImageView
import app.billing.compat.ImageLoader
import social.SocialUser

class ShareUserAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list read by position; callers fill it and must notify the adapter themselves.
     */
    val users: ArrayList<SocialUser> = ArrayList()
    /**
     * Must be set before any row is bound; it is handed to each row's click listener.
     */
    var clickListener: OnUserClickListener? = null

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val userHolder = holder as UserViewHolder
        val user = users[position]
        // Throws NullPointerException if clickListener is still null when a row is bound.
        val listener = clickListener!!

        val avatarHelper = userHolder.avatarHelper
        val name = user.name
        if (user.photoUrl != null) {
            // Show the friend's photo instead of the first letter of the name
            val photoUrl = user.photoUrl!!
            val avatarView = avatarHelper.lock as CircleImageView
            avatarView.visibility = View.VISIBLE
            (avatarHelper.map as CircleTextImageView).visibility = View.INVISIBLE
            ImageLoader.load(R.drawable.ic_avatar_placeholder, avatarView, photoUrl)
        } else {
            (avatarHelper.lock as CircleImageView).visibility = View.INVISIBLE
            val letterView = avatarHelper.map as CircleTextImageView
            letterView.visibility = View.VISIBLE
            letterView.setFirstLetterTextWithMaterialColor(name)
        }
        userHolder.nameView.text = name

        // Holders are recycled, and a click disables the button. So every bind restores the green
        // background, its matching tag and the enabled state.
        val button = userHolder.button
        button.setOnClickListener(ShareUserClickListener(listener, userHolder, user))
        button.background = CommonHelpers.loadDrawable(userHolder.itemView.context, R.drawable.round_button_green)
        button.tag = R.drawable.round_button_green
        button.isEnabled = true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_share_item, parent, false)
        return UserViewHolder(itemView)
    }

    interface OnUserClickListener
}
