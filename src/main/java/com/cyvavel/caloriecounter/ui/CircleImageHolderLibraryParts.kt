/*
 * Holds two fields whose meaning depends on the constructor. The no-argument form makes a private
 * lock and a LinkedHashMap keyed by k_2, which the synchronized map methods read and change. The
 * EditText form uses the view itself as the lock and wraps it in h0.a_2 for the emoji and input
 * methods. Each method casts the fields to the form its own constructor set.
 */
package com.cyvavel.caloriecounter.ui

import androidx.emoji2.text.d_2
import h0.g_2
import java.util.LinkedHashMap
import l1.q_2
import r1.k_2

// Library internals R8 merged into CircleImageHolder (WorkManager StartStopTokens, appcompat emoji
// edit-text helper); nothing calls them, and they are kept out of the build.
class CircleImageHolderLibraryParts {
    private val lock: Any
    private val map: Any

    constructor() {
        lock = Any()
        map = LinkedHashMap<k_2, q_2>()
    }

    constructor(editText: EditText) {
        lock = editText
        map = h0.a_2(editText)
    }

    fun setEmojiEnabled(enabled: Boolean) {
        val textWatcher = (map as h0.a_2).a.b
        // Nothing happens when the flag already matches; otherwise a pending callback is removed
        // from emojiCompat.b under its write lock before the flag flips.
        if (textWatcher.d != enabled) {
            if (textWatcher.c != null) {
                val emojiCompat = d_2.a()
                val initCallback = textWatcher.c
                A4.b_2.d(initCallback, "initCallback cannot be null")
                val initLock = emojiCompat.a
                initLock.writeLock().lock()
                try {
                    emojiCompat.b.remove(initCallback)
                } finally {
                    initLock.writeLock().unlock()
                }
            }
            textWatcher.d = enabled
            if (enabled) {
                g_2.a(textWatcher.a, d_2.a().b())
            }
        }
    }

    fun containsKey2(k: k_2): Boolean {
        synchronized(lock) {
            return (map as MutableMap<k_2, q_2>).containsKey(k)
        }
    }

    fun getOrCreate(k: k_2): q_2 {
        synchronized(lock) {
            // Stores a new q_2 only for an unseen key, so repeated calls with an equal key return
            // the same object.
            return (map as MutableMap<k_2, q_2>).getOrPut(k) { q_2(k) }
        }
    }

    fun removeByWorkSpecId(workSpecId: String): List<q_2> {
        synchronized(lock) {
            // Matches are gathered first and removed afterwards, since removing from a
            // LinkedHashMap while forEach walks it throws ConcurrentModificationException; no
            // match returns an empty list.
            val workSpecs = mutableMapOf<k_2, q_2>()
            (map as MutableMap<k_2, q_2>).forEach { (id, work) ->
                if (id.a == workSpecId) {
                    workSpecs.put(id, work)
                }
            }
            workSpecs.keys.forEach { (map as MutableMap<k_2, q_2>).remove(it) }
            return workSpecs.values.toList()
        }
    }

    fun removeWork(id: k_2): q_2? {
        synchronized(lock) {
            return (map as MutableMap<k_2, q_2>).remove(id)
        }
    }

    /**
     * Reads app attributes related to EmojiEditText.
     *
     * @param attrs attribute set to read from
     * @param defStyleAttr default style attribute
     */
    fun readEmojiAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val context = lock as EditText
        val context2 = context.context
        val obtainStyledAttributes = context2.obtainStyledAttributes(attrs, f.a_2.i, defStyleAttr, 0)
        val z: Boolean
        try {
            // A missing attribute at index 14 reads as true, so emoji stays enabled unless the
            // attribute says false.
            z =
                if (obtainStyledAttributes.hasValue(14)) obtainStyledAttributes.getBoolean(14, true) else true
        } finally {
            // Recycling in finally releases the TypedArray even when reading throws.
            obtainStyledAttributes.recycle()
        }
        setEmojiEnabled(z)
    }

    fun getKeyListener(listener: KeyListener?): KeyListener? {
        // Listeners that are NumberKeyListener or already h0.e_2 pass through, null stays null,
        // and any other listener is wrapped once.
        return if (listener is NumberKeyListener) {
            listener
        } else if (listener is h0.e_2) {
            listener
        } else if (listener == null) {
            null
        } else h0.e_2(listener)
    }

    fun createInputConnection(connection: InputConnection?, info: EditorInfo?): h0.c_2? {
        val emojiHelper = map as h0.a_2
        // Null stays null and an existing h0.c_2 is reused, so a connection is never wrapped
        // twice.
        return if (connection == null) {
            null
        } else if (connection is h0.c_2) {
            connection
        } else h0.c_2(emojiHelper.a.a, connection, info)
    }
}
