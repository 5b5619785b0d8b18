package com.cyvavel.caloriecounter.ui.account

import com.cyvavel.caloriecounter.core.backend.sync.AbstractServerSync

suspend fun syncAccountAndGlobalData(
        serverSync: AbstractServerSync,
        globalDataSync: AbstractServerSync) {
    // The account is synced first, then the global data
    serverSync.sync()
    // Runs only after the account sync returns; an exception there skips it.
    globalDataSync.sync()
}
