/*
 * A bottom-sheet dialog base whose content comes from a ViewBinding class taken from the generic
 * superclass by reflection. The dialog's style is set in onCreate. onCreateDialog then inflates
 * the binding, sets its root as the dialog content and calls onBindingCreated. binding is
 * lateinit, so it can be read only after onCreateDialog has run.
 */
package com.rallavex.pawfit.common.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseViewBindingBottomSheetDialogFragment<T : ViewBinding> : BaseBottomSheetDialogFragment() {

    private lateinit var vbClass: Class<*>
    protected lateinit var binding: T

    init {
        // 在init函数中将Class<VB>类型的泛型变量找到
        val parameterizedType: ParameterizedType
        var c: Class<*> = javaClass
        // Climbs the superclasses until one declares type arguments, so an extra non-generic
        // subclass between the concrete class and this base still resolves.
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

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val method = vbClass.getMethod("inflate", LayoutInflater::class.java)
        this.binding = method.invoke(null, layoutInflater) as T
        val rootView = binding.root
        dialog.setContentView(rootView)
        // Called after setContentView, so overrides can use binding and its views in place.
        onBindingCreated(rootView)
        return dialog
    }

    /**
     * binding 必须已创建完毕
     */
    protected open fun onBindingCreated(view: View) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateDialog, so this style applies to the dialog built there.
        setStyle(STYLE_NORMAL,R.style.BottomSheetDialog)
    }



}
