/*
 * Parcel helpers that write a 1 or 0 presence flag before optional values, so reads must run in
 * the same order as writes.
 */
package com.cyvavel.caloriecounter.ui.common

import android.os.Parcel
import android.os.Parcelable

/**
 * Any nonzero int reads as true.
 */
fun Parcel.readBoolean() = readInt() != 0

/**
 * Reading null consumes one int; a present value consumes the flag and the value, e.g. 1 then 5.
 */
fun Parcel.readNullableInt() = if (readInt() != 0) readInt() else null

fun Parcel.writeNullableInt(value: Int?) {
  if (value != null) {
    writeInt(1)
    writeInt(value)
  } else {
    writeInt(0)
  }
}

fun Parcel.readNullableDouble() = if (readInt() != 0) readDouble() else null

fun Parcel.writeNullableDouble(value: Double?) {
  if (value != null) {
    writeInt(1)
    writeDouble(value)
  } else {
    writeInt(0)
  }
}

fun <T : Parcelable> Parcel.readNullableParcelable(creator: Parcelable.Creator<T>): T? {
  return if (readInt() != 0) {
    creator.createFromParcel(this)
  } else null
}

fun <T : Parcelable> Parcel.writeNullableParcelable(
  parcelable: T?,
  parcelableFlags: Int
) {
  if (parcelable != null) {
    writeInt(1)
    parcelable.writeToParcel(this, parcelableFlags)
  } else {
    writeInt(0)
  }
}
