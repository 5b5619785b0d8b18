/*
 * Launches a result contract by looking up this launcher's key in the registry's request-code map,
 * recording the key as launched, and passing the code, contract and input to the registry.
 * unregister releases the key.
 */
package app.activityresult

import androidx.activity.result.ActivityResultRegistry
import app.resultcontract.ResultContract

class ResultLauncher(val registry: ActivityResultRegistry, val key: String, @JvmField val contract: ResultContract<Any, Any>): BaseResultLauncher<Any>() {
    override fun launch(input: Any) {
        val keyToRc = registry.keyToRc
        val requestCode = keyToRc[key]
        if (requestCode == null) {
            throw IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().")
        }
        val code = (requestCode as Number).toInt()
        val launchedKeys = registry.launchedKeys
        launchedKeys.add(key)
        try {
            registry.b(code, contract, input)
        } catch (e: Exception) {
            // Undoes the add above so that a launch which throws leaves no stale launched key,
            // then rethrows.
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
