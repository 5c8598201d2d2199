package com.rallavex.pawfit.common.util

/**
 * Boxed classes to their primitive types, for finding setters by parameter type.
 */
object ReflectClassUtils {

    /**
     * The primitive type of a boxed class (Integer to int ...); any other class is returned as is.
     */
    @JvmStatic
    fun toPrimitiveClass(clazz: Class<*>): Class<*> = clazz.kotlin.javaPrimitiveType ?: clazz
}
