/*
 * Rows are built by reflection. onCreateDefViewHolder asks createBinding for a binding for each
 * new holder. createBinding finds the binding class with bindingClass and calls that class's
 * static inflate. The layout id passed to BaseQuickAdapter is 0 because the row layout comes from
 * the binding. A subclass can override createBinding to inflate its binding directly, which
 * bypasses the type-argument lookup.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.pawfit.ext.BaseViewHolderWithBinding
import java.lang.reflect.ParameterizedType

/**
 * [BaseQuickAdapter] whose rows are made from a [ViewBinding]: the binding class is the second
 * type argument the subclass gives, and its static `inflate(LayoutInflater, ViewGroup, boolean)`
 * makes each row.
 */
abstract class BaseVBindingQuickAdapter<T, VB : ViewBinding>(data: List<T>? = null) :
    BaseQuickAdapter<T, BaseVBindingQuickAdapter.BaseVBViewHolder<VB>>(0, data) {

    open class BaseVBViewHolder<VB : ViewBinding>(binding: VB) : BaseViewHolderWithBinding<VB>(binding)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseVBViewHolder<VB> {
        return BaseVBViewHolder(createBinding(LayoutInflater.from(parent.context), parent))
    }

    @Suppress("UNCHECKED_CAST")
    open fun createBinding(from: LayoutInflater, parent: ViewGroup): VB {
        // getMethod only finds a public method with exactly this signature; if there is none, it
        // throws NoSuchMethodException.
        val inflate = bindingClass().getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        )
        // The receiver is null because inflate is static. Passing false leaves attaching the row
        // to the RecyclerView.
        return inflate.invoke(null, from, parent, false) as VB
    }

    private fun bindingClass(): Class<*> {
        var type: Class<*>? = javaClass
        while (type != null) {
            val superType = type.genericSuperclass
            if (superType is ParameterizedType && superType.rawType == BaseVBindingQuickAdapter::class.java) {
                // Index 1 is VB, because T comes first. For LangAdapter :
                // BaseVBindingQuickAdapter<ILanguage, ItemLangBinding>, the arguments are
                // [ILanguage, ItemLangBinding], so ItemLangBinding is returned.
                val argument = superType.actualTypeArguments[1]
                if (argument is Class<*>) {
                    return argument
                }
                // A type variable, such as an intermediate generic subclass passing its own VB on,
                // is not a Class, so the search stops there and fails.
                break
            }
            // A subclass of a subclass climbs here until it reaches the class that extends
            // BaseVBindingQuickAdapter directly.
            type = type.superclass
        }
        error("The binding class of ${javaClass.name} could not be found.")
    }
}
