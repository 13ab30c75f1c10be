/*
 * Fetches the printer list from api.farm, forwarding the all flag unchanged.
 */
package com.renreria.mobile

internal suspend fun loadFarm(api: SVApi, all: Boolean): List<Printer> = api.farm(all)
