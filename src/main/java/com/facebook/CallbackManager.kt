package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/**
 * Receives activity results and reports whether the SDK consumed them.
 */
public interface CallbackManager {
  /**
   * Invoked from a calling [android.app.Activity]'s
   * [android.app.Activity.onActivityResult]
   * method.
   *
   *
   * @param requestCode the request code passed into onActivityResult
   * @param resultCode the result code passed into onActivityResult
   * @param data the data passed into onActivityResult
   * @return whether the Facebook SDK handled the activity result.
   */
  public fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

  /**
   * Holds the three onActivityResult arguments as one value; data stays nullable, as in
   * onActivityResult.
   */
  public data class ActivityResultParameters(
      public val requestCode: Int,
      public val resultCode: Int,
      public val data: Intent?,
  )

  public object Factory {
    /**
     * Every call builds a new CallbackManagerImpl, so separate callers never share one instance.
     */
    @JvmStatic public fun create(): CallbackManager = CallbackManagerImpl()
  }
}
