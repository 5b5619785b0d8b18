package app.platform

import app.lifecycle.LifecycleUtils

/**
 * Single entry point for the SDK version, read through LifecycleUtils.
 */
object PlatformVersion {
    /**
     * Returns the current platform version.
     */
    fun getPlatformVersion(): Int {
        return LifecycleUtils.sdkVersion()
    }
}
