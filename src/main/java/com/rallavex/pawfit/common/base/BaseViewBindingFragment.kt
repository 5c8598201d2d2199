/*
 * A fragment base that inflates its view from the ViewBinding type argument of its direct
 * superclass. createContentView always returns a view, so BaseSimpleFragment uses the binding root
 * instead of getLayoutId, which returns 0. binding is assigned during onCreateView and can be read
 * only after that.
 */
package com.rallavex.pawfit.common.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseViewBindingFragment<T : ViewBinding> : BaseSimpleFragment() {

    private lateinit var vbClass: Class<*>
    private var layoutId = 0
    lateinit var binding: T
        protected set


    init {
        // 在init函数中将Class<VB>类型的泛型变量找到
        val parameterizedType =
            javaClass.genericSuperclass as ParameterizedType //因为BaseViewBindingFragment<VB : ViewBinding>只有1个泛型变量VB，所以这里强转为只有1个元素的ParameterizedType
        val types: Array<Type> =
            parameterizedType.actualTypeArguments //.getActualTypeArguments()获取的是<>中的泛型变量。

        //types中继承自ViewBinding的那个元素，就是传入的binding类
        for (type in types) {
            try {
                if (ViewBinding::class.java.isAssignableFrom(type as Class<*>)) {
                    vbClass = type
                }
            } catch (e: Exception) {
            }
        }
    }


    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val method = vbClass.getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.java
        )
        // Uses the three-argument inflate with attachToParent false, so the parent's layout params
        // apply while the fragment manager adds the root itself. Each new view replaces binding.
        binding = method.invoke(null, layoutInflater, container, false) as T
        return binding.root
    }


}
