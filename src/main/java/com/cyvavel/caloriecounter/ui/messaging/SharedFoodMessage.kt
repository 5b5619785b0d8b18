package com.cyvavel.caloriecounter.ui.messaging

/**
 * Represents shared food message data
 *
 * @param foodId Shared food ID
 * @param foodName Shared food name
 * @param senderId Food sender ID
 * @param senderName Food sender names
 */
data class SharedFoodMessage(
    @JvmField val foodId: String,
    @JvmField val foodName: String,
    @JvmField val senderId: String,
    @JvmField val senderName: String,
    @JvmField val senderPhotoUrl: String?
)
