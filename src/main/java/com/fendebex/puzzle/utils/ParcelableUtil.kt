/*
 * Each call borrows a Parcel from the pool and recycles it once done; the bytes come from
 * writeToParcel and go back through the creator.
 */
package com.fendebex.puzzle.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * Turns a Parcelable into bytes for storage and back.
 */
object ParcelableUtil {
    fun marshall(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    fun <T> unmarshall(bytes: ByteArray?, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes!!, 0, bytes.size)
        // Rewound, since unmarshall leaves the read position at the end of the data.
        parcel.setDataPosition(0)
        val result = creator.createFromParcel(parcel)
        parcel.recycle()
        return result
    }
}
