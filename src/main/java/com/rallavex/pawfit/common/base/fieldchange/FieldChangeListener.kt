/*
 * Draws a Drawable onto a Canvas backed by a new Bitmap, sized by default from the Drawable's
 * intrinsic width and height.
 */
package com.rallavex.pawfit.common.base.fieldchange

import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.HashMap

/**
 * 可监听java类指定字段的变化
 */
open class FieldChangeListener : PropertyChangeListener {

    private val listenersByField = HashMap<String, OnFieldChangeListener>()

    fun clearListeners() {
        listenersByField.clear()
    }

    protected fun getListeners(): HashMap<String, OnFieldChangeListener> = listenersByField

    /**
     * 监听字段改变
     */
    override fun propertyChange(evt: PropertyChangeEvent) {
        if (listenersByField.containsKey(evt.propertyName)) {
            val listener = listenersByField[evt.propertyName]
            when (listener) {
                is OnFireChangeWithValueListener -> listener.onValueChange(evt.oldValue, evt.newValue)
                is OnFieldChangeWithInitListener -> listener.onFieldChange()
                else -> {
                    notifyOther(evt, listener)
                }
            }
        }
    }

    /**
     * 交给子类处理其他类型的监听
     */
    open fun notifyOther(evt: PropertyChangeEvent, listener: OnFieldChangeListener?) {

    }

    /**
     * 添加初始化监听
     */
    fun addInitListener(fieldName: String, listener: OnFieldChangeWithInitListener) {
        listenersByField[fieldName] = listener
        listener.onFieldChange()
    }

    fun addValueListener(fieldName: String, listener: OnFireChangeWithValueListener) {
        listenersByField[fieldName] = listener
    }

    fun removeListener(fieldName: String) {
        listenersByField.remove(fieldName)
    }
}
