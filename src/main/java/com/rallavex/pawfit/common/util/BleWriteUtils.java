/*
 * Reaches into BluetoothGatt through reflection: refreshGatt invokes its non-public refresh
 * method, and isDeviceBusy reads its private mDeviceBusy flag through getPrivateField. Both return
 * quietly on null input or a reflection failure, so callers cannot tell a failure from a normal
 * outcome.
 */
package com.rallavex.pawfit.common.util;

import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BleWriteUtils {

    /**
     * 刷新BLE Device缓存
     */
    public static void refreshGatt(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        try {
            // getMethod throws rather than returning null when refresh is absent; the catch
            // swallows that and any invocation error.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                refreshMethod.invoke(gatt);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 检测是否为Busy状态
     */
    public static boolean isDeviceBusy(BluetoothGatt mBluetoothGatt) {
        if (mBluetoothGatt == null) {
            return false;
        }
        boolean result = false;

        try {
            Object o = getPrivateField(mBluetoothGatt, "mDeviceBusy");
            result = (Boolean) o;
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append("isDeviceBusy:");
            mStringBuilder.append(result);
        } catch (IllegalAccessException | NoSuchFieldException e) {
        }
        return result;
    }

    public static Object getPrivateField(Object obj, String name)
            throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField looks only at the object's exact runtime class, not its superclasses,
        // so the field must be declared there.
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

}
