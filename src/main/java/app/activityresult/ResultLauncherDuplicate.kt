/*
 * Launches a result contract with an input that may be null. The key must already map to a request
 * code in the registry. The key is then recorded as launched, and the code, contract and input go
 * to the registry. unregister releases the key.
 */
package app.activityresult

import androidx.activity.result.ActivityResultRegistry
import app.resultcontract.ResultContract

class ResultLauncherDuplicate(val registry: ActivityResultRegistry, val key: String, @JvmField val contract: ResultContract<Any, Any>): BaseResultLauncher<Any>() {
    override fun launch(input: Any?) {
        val keyToRc = registry.keyToRc
        val requestCode = keyToRc[key]
        if (requestCode == null) {
            throw java.lang.IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().")
        }
        val code = (requestCode as Number).toInt()
        val launchedKeys = registry.launchedKeys
        launchedKeys.add(key)
        try {
            registry.b(code, contract, input)
        } catch (e: java.lang.Exception) {
            // A launch that throws takes the key back out of the launched set before the exception
            // propagates.
            launchedKeys.remove(key)
            throw e
        }
    }

    override fun unregister() {
        registry.unregister(key)
    }

    override fun getContract(): ResultContract<Any, *> {
        return contract
    }

}
