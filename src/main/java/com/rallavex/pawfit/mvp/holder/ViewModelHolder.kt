/*
 * Keeps ViewModel instances grouped by their class in sets, so callers can register and unregister
 * them and ask whether any instance of a class is present.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.lifecycle.ViewModel
import java.util.HashMap
import java.util.HashSet

class ViewModelHolder {
    val viewModelsByClass: HashMap<Class<*>, HashSet<ViewModel>> = HashMap()

    fun <T : ViewModel> hasViewModel(clz: Class<T>): Boolean {
        val set: Set<*>? = viewModelsByClass.get(clz)
        // A set emptied by removals stays in the map, so the size check, not the null check, is
        // what reports absence.
        return set != null && set.size > 0
    }

    fun <T : ViewModel> addViewModel(clz: Class<T>, viewModel: T) {
        var set: HashSet<ViewModel>? = viewModelsByClass[clz]
        if (set == null) {
            set = HashSet<ViewModel>()
        }
        set.add(viewModel)
        viewModelsByClass[clz] = set
    }

    fun <T : ViewModel> removeViewModel(clz: Class<T>, viewModel: T) {
        val set = viewModelsByClass[clz] ?: return
        set.remove(viewModel)
        viewModelsByClass[clz] = set
    }

}
