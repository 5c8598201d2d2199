/*
 * Reads field annotations and writes values by reflection to map record fields between local and
 * remote forms. Field lookups go through declaredField, which walks from the record's class up
 * through its superclasses, and each lookup makes the field accessible. Values are not written to
 * fields directly but through a public setter whose name toSetterName derives from the field name.
 */
package com.rallavex.pawfit.common.util;

import com.rallavex.pawfit.mvp.model.room.record.NotToLocal;
import com.rallavex.pawfit.mvp.model.room.record.NotToRemote;
import com.rallavex.pawfit.mvp.model.room.record.RemoteInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectInfoParser {

    /**
     * Returns an empty string for NotToRemote fields, the RemoteInfo name when it is set and not
     * empty, and the field name otherwise. A field absent from the whole class chain throws
     * NoSuchFieldException.
     */
    public static String getRemoteFieldName(Object sourceRecord, String fieldName)
            throws NoSuchFieldException {
        Field field = declaredField(sourceRecord.getClass(), fieldName);
        field.setAccessible(true);
        NotToRemote notTo = field.getAnnotation(NotToRemote.class);
        if (notTo != null) {
            return "";
        }
        RemoteInfo remoteInfo = field.getAnnotation(RemoteInfo.class);
        return remoteInfo == null || remoteInfo.name().equals("")
                ? fieldName
                : remoteInfo.name();
    }

    /**
     * A missing field counts as not marked and returns false instead of throwing.
     */
    public static boolean isNotToLocal(Object sourceRecord, String fieldName) {
        try {
            Field field = declaredField(sourceRecord.getClass(), fieldName);
            field.setAccessible(true);
            NotToLocal notToLocal = field.getAnnotation(NotToLocal.class);
            return notToLocal != null;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    public static void ensureFieldAccessible(Object sourceRecord, String fieldName) {
        try {
            Field field = declaredField(sourceRecord.getClass(), fieldName);
            field.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
        }
    }

    /**
     * value must not be null, because its runtime class selects the setter. An Integer value first
     * looks for setX(Integer), then retries with whatever class ReflectClassUtils.toPrimitiveClass
     * gives; a second miss propagates NoSuchMethodException.
     */
    public static void setFieldValue(Object targetData, String targetFieldName, Object value)
            throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {

        String setterName = toSetterName(targetFieldName);
        Method method;
        try {
            method = targetData.getClass().getMethod(setterName, value.getClass());
        } catch (NoSuchMethodException e) {
            // retry with the alternative parameter type from ReflectClassUtils
            method = targetData.getClass().getMethod(setterName, ReflectClassUtils.toPrimitiveClass(value.getClass()));
        }
        method.setAccessible(true);
        method.invoke(targetData, value);
    }

    // A record's fields may be declared on its base class (PetRecord's on BasePetRecord).
    private static Field declaredField(Class<?> type, String fieldName) throws NoSuchFieldException {
        // The first declaration found going upward from the subclass wins, so a field shadowed in
        // a subclass resolves to the subclass's copy.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * Upper-cases only the first character: "name" becomes "setName" and "x" becomes "setX"; an
     * empty name makes substring throw.
     */
    private static String toSetterName(String targetFieldName) {
        StringBuilder setterNameBuilder = new StringBuilder();
        setterNameBuilder.append("set");
        setterNameBuilder.append(targetFieldName.substring(0, 1).toUpperCase());
        if (targetFieldName.length() > 1) {
            setterNameBuilder.append(targetFieldName.substring(1));
        }
        return setterNameBuilder.toString();
    }
}
