/*
 * Builds this fragment's content from a ViewBinding type instead of a layout resource. The init
 * block reads the binding class from the type arguments of the runtime class's direct superclass.
 * A subclass must therefore extend this class directly with a concrete binding type, or the cast
 * to ParameterizedType throws. createContentView then inflates the binding and sets binding, which
 * can be read only after that call.
 */
package com.rallavex.pawfit.common.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import java.lang.reflect.ParameterizedType

abstract class BaseViewBindingMixMapHolderFragment<T : ViewBinding> : BaseMixMapHolderFragment() {

    private lateinit var viewBindingClass: Class<*>

    init {
        val superClass = javaClass.genericSuperclass as ParameterizedType
        val types = superClass.actualTypeArguments
        for (type in types) {
            try {
                // Type arguments that are not plain classes fail the cast and are skipped; if
                // several are bindings, the last one wins.
                if (ViewBinding::class.java.isAssignableFrom(type as Class<*>)) {
                    viewBindingClass = type
                }
            } catch (ignore: Exception) {
            }
        }
    }

    protected lateinit var binding: T

    override fun getLayoutId(): Int {
        return 0
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val inflate = viewBindingClass.getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        )
        // inflate is static, so the receiver is null, and false leaves the root unattached to
        // container.
        binding = inflate.invoke(
            null,
            layoutInflater,
            container,
            false,
        ) as T
        return binding.root
    }

}
