/*
 * An activity base that builds its content from a generated ViewBinding class found by reflection.
 * The constructor walks up the class chain to the first superclass with type arguments and keeps
 * the argument that is a ViewBinding class. On the first read of binding, that class's static
 * inflate(LayoutInflater) creates the binding, and createView returns its root. layoutId stays 0,
 * so no layout resource is used.
 */
package com.rallavex.pawfit.common.base

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.rallavex.base.utils.AppLog
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseViewBindingActivity<T : ViewBinding> : BaseSimpleActivity() {

    private lateinit var vbClass: Class<*>

    init {
        // 在init函数中将Class<VB>类型的泛型变量找到
        val parameterizedType: ParameterizedType
        var c: Class<*> = javaClass
        while (c.genericSuperclass !is ParameterizedType && c != c.superclass) {
            //如果父类不是参数化类型，就一层层向上获取，直到找到一个参数化类型。
            c = c.superclass
        }
        parameterizedType = c.genericSuperclass as ParameterizedType
        AppLog.debugWithTag(
            "BaseViewBindingActivity",
            "javaClass = $javaClass, superclass = $parameterizedType"
        )
        val types: Array<Type> = parameterizedType.actualTypeArguments
        for (type in types) {
            try {
                // A type argument that is not a plain Class throws on the cast, and the exception
                // is ignored. If none matches, vbClass stays unset and the first binding read
                // throws.
                if (ViewBinding::class.java.isAssignableFrom(type as Class<*>)) {
                    vbClass = type
                }
            } catch (e: Exception) {
            }
        }
    }

    private val bindingLazy = lazy {
        val method = vbClass.getMethod("inflate", LayoutInflater::class.java)
        // The receiver is null because the generated inflate method is static.
        method.invoke(null, layoutInflater) as T
    }

    override fun createView(): View {
        return binding.root
    }

    private var layoutId = 0


    override fun getLayoutResId(): Int {
        return layoutId
    }


    val binding: T
        get() = bindingLazy.value

}
