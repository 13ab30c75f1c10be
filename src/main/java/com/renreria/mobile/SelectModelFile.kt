/*
 * Click handler object that, when invoked, stores its file as the value of the shared selected
 * state.
 */
package com.renreria.mobile

import androidx.compose.runtime.MutableState

internal class SelectModelFile(
    private val file: ModelFile,
    private val selected: MutableState<ModelFile?>
) : Function0<Unit> {
    override fun invoke() {
        selected.value = file
    }
}
