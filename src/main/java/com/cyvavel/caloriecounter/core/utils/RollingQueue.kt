/*
 * Keeps the most recent 20 items in a ring buffer guarded by one ReentrantLock. enqueue appends
 * until the list is full, then overwrites the oldest slot at head. dequeAll returns the items
 * oldest first and empties the buffer.
 */
package com.cyvavel.caloriecounter.core.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RollingQueue<T>  {
    private val lock = ReentrantLock()
    private val items = ArrayList<T>(capacity);
    /**
     * While filling, head equals items.size. Once the buffer is full, head points at the oldest
     * item.
     */
    private var head = 0;
    
    fun enqueue(item:T){
        lock.withLock {
            if (head < capacity && items.size < capacity) {
                items.add(item);
                if (items.size == capacity) {
                    head = 0;
                } else {
                    head += 1;
                }
            } else {
                // Overwrite head and advance the index to the new head.
                items[head] = item
                if (head == capacity-1) {
                    head = 0;
                } else {
                    head++;
                }
            }
        }
    }
    
    fun dequeAll(): List<T> {
        var copy: List<T>?
        lock.withLock {
            copy = if (items.isEmpty()) {
                emptyList()
            } else if (items.size < capacity) {
                ArrayList<T>(items);
            } else {
                val arrayList = ArrayList<T>(capacity);
                // Rotates so the oldest item comes first. After 22 enqueues of 1..22, items hold
                // [21,22,3..20] with head 2, and the output is 3..22.
                for (i in head..<items.size) {
                    arrayList.add(items[i])
                }
                for (i in 0 ..<head) {
                    arrayList.add(items[i])
                }
                arrayList;
            }
            
            items.clear();
            // Resetting head with the list keeps the filling invariant for the next enqueue.
            head = 0;
        }
        return copy!!;
    }
    
    companion object {
        private const val capacity = 20;
    }
}
