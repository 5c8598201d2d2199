/*
 * A dialog-fragment base whose view comes from a ViewBinding class found by reflection. The
 * constructor finds the ViewBinding type argument of the first parameterized superclass. The
 * binding is inflated lazily on the first getBinding call, which getCustomView triggers to supply
 * the dialog's view. getLayoutId returns 0, so no layout resource is used.
 */
package com.rallavex.pawfit.common.base

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.rallavex.base.utils.AppLog
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseViewBindingDialogFragment<T : ViewBinding> : BaseSimpleDialogFragment() {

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
                if (ViewBinding::class.java.isAssignableFrom(type as Class<*>)) {
                    vbClass = type
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Created once per fragment instance and reused by every later getBinding call.
     */
    private val bindingLazy = lazy {
        val method = vbClass.getMethod("inflate", LayoutInflater::class.java)
        method.invoke(null, layoutInflater) as T
    }

    private var layoutId = 0


    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getCustomView(): View {
        return getBinding().root
    }

    /**
     * Open, so a subclass may return its binding under a narrower type or add checks;
     * getCustomView goes through it.
     */
    protected open fun getBinding(): T {
        return bindingLazy.value
    }

}
