package com.cyvavel.caloriecounter.ui.barcode

import android.app.Activity
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * The library's capture manager (camera permission, lifecycle, orientation), except that a decoded
 * code goes to the screen's own callback instead of finishing the activity with a result.
 */
class CustomCaptureManager(activity: Activity, private val barcodeView: DecoratedBarcodeView) :
    CaptureManager(activity, barcodeView) {

    private val beepManager = BeepManager(activity)

    fun setBeepEnabled(enabled: Boolean) {
        beepManager.isBeepEnabled = enabled
    }

    /** Decodes one code and hands it to [callback], beeping first when the beep is on. */
    fun decode(callback: BarcodeCallback) {
        barcodeView.decodeSingle(object : BarcodeCallback by callback {
            override fun barcodeResult(result: com.journeyapps.barcodescanner.BarcodeResult) {
                beepManager.playBeepSoundAndVibrate()
                callback.barcodeResult(result)
            }
        })
    }
}
