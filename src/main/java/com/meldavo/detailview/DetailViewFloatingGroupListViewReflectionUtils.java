/*
 * Reads or writes a named field and calls a named method through reflection, first forcing each
 * member to be accessible. The lookups use getDeclaredField and getDeclaredMethod, so only members
 * declared on cls itself are found, not inherited ones. Every helper catches any exception, logs
 * it as a warning with its stack trace, and returns null or nothing. As a result, callers cannot
 * tell a failure apart from a real null value.
 */
package com.meldavo.detailview;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DetailViewFloatingGroupListViewReflectionUtils {

	private static final String TAG = DetailViewFloatingGroupListViewReflectionUtils.class.getName();

	public static Object getFieldValue(Class<?> cls, String fieldName, Object target) {
		try {
			final Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception e) {
			Log.w(TAG, Log.getStackTraceString(e));
			return null;
		}
	}

	public static void setFieldValue(Class<?> cls, String fieldName, Object target, Object value) {
		try {
			final Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			Log.w(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * A null result also comes from void methods, since Method.invoke returns null for them.
	 */
	public static Object invokeMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes, Object target, Object... parameterValues) {
		try {
			Method method = cls.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			return method.invoke(target, parameterValues);
		} catch (Exception e) {
			Log.w(TAG, Log.getStackTraceString(e));
			return null;
		}
	}
}
