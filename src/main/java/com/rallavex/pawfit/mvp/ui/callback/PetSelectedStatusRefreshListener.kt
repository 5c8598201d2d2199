package com.rallavex.pawfit.mvp.ui.callback

/**
 * Only onStatusRefresh, isSelectable and onSelectionChanged must be implemented. The rest default
 * to doing nothing.
 */
interface PetSelectedStatusRefreshListener {
    fun onStatusRefresh()
    fun onSelectAll() {}
    fun onDeselectAll() {}
    fun onClear() {}
    fun isSelectable(): Boolean
    fun onOtherPetPicked() {}
    fun onPetRefresh() {}
    fun onSelectionChanged()

    /**
     * The stacked cards of the selected pets were tapped.
     */
    fun onCardStackTap() {}
}
