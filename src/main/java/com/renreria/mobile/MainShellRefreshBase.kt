/*
 * Loads a fresh SVState by handing straight off to api.state().
 */
package com.renreria.mobile

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.mainShellRefreshBase(api: SVApi): SVState = api.state()
