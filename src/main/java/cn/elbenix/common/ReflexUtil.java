/*
 * Finds JavaBean-style getters and setters for a class's own fields and invokes them, or reads
 * field values directly, turning reflection failures into ReflectException. Accessor lookup first
 * builds a method name from the field name and asks for a public method with that exact name, then
 * falls back to java.beans.PropertyDescriptor. Static and final fields are treated as having no
 * accessors.
 */
package cn.elbenix.common;

import cn.elbenix.common.exception.ReflectException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflexUtil {

	/**
	 * Only fields declared by clz itself count, not inherited ones. For example, "private static
	 * final long serialVersionUID" plus "private String name" yields just ["name"].
	 */
	public static String[] clzAttributes(Class<?> clz) {
		Field[] fields = clz.getDeclaredFields();
		List<String> fieldNames = new ArrayList<String>();
		for (Field f : fields) {
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
				fieldNames.add(f.getName());
			}
		}
		return fieldNames.toArray(new String[fieldNames.size()]);
	}

	public static Method getWriteMethod(Field field, Class<?> clazz) {
		String fieldName = field.getName();
		String name = fieldName;
		// A name whose second letter is upper case stays as is, so "aName" gives "setaName". A
		// name starting with two lowercase letters is capitalised, so "name" gives "setName".
		// Anything else, such as a one-letter name, stays unchanged.
		if (fieldName.matches("^[a-z][A-Z].*$")) {
			name = fieldName;
		} else if (fieldName.matches("^[a-z][a-z].*$")) {
			name = StringUtil.upperFirst(fieldName);
		}
		String methodName = "set" + name;
		int mod = field.getModifiers();
		if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
			return null;
		}else {
			try {
				// getMethod finds public methods only, inherited ones included, and the parameter
				// type must equal the field type exactly.
				return clazz.getMethod(methodName, field.getType());
			} catch (Exception e) {
				try {
					// The PropertyDescriptor constructor resolves the property by bean naming
					// rules and throws IntrospectionException when it cannot find accessors. That
					// surfaces as MethodNotFound carrying the first name tried.
					return new PropertyDescriptor(field.getName(), clazz)
							.getWriteMethod();
				} catch (Exception e1) {
					throw new ReflectException("MethodNotFound:" + methodName);
				}
			}
		}
	}

	public static Method getReadMethod(Field field, Class<?> clazz) {
		Class<?> fieldType = field.getType();
		String fieldName = field.getName();
		String name = fieldName;
		if (fieldName.matches("^[a-z][A-Z].*$")) {
			name = fieldName;
		} else if (fieldName.matches("^[a-z][a-z].*$")) {
			name = StringUtil.upperFirst(fieldName);
		}
		String methodName = null;
		// Only primitive boolean uses the "is" prefix; a Boolean wrapper field is looked up with
		// "get".
		if (fieldType == boolean.class) {
			methodName = "is" + name;
		} else {
			methodName = "get" + name;
		}
		int mod = field.getModifiers();
		if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
			return null;
		}else{
			try {
				return clazz.getMethod(methodName);
			} catch (Exception e) {
				try {
					return new PropertyDescriptor(field.getName(), clazz)
							.getReadMethod();
				} catch (IntrospectionException e1) {
					throw new ReflectException("MethodNotFound:" + methodName);
				}
			}
		}
	}

	public static Method getWriteMethod(String fieldName, Class<?> clazz) {
		try {
			// getDeclaredField searches only clazz itself, so a field inherited from a superclass
			// gives FieldNotFound.
			return getWriteMethod(clazz.getDeclaredField(fieldName), clazz);
		} catch (NoSuchFieldException e) {
			throw new ReflectException("FieldNotFound:" + fieldName);
		}
	}

	public static Method getReadMethod(String fieldName, Class<?> clazz) {
		try {
			return getReadMethod(clazz.getDeclaredField(fieldName), clazz);
		} catch (NoSuchFieldException e) {
			throw new ReflectException("FieldNotFound:" + fieldName);
		}
	}

	public static Object readField(String fieldName, Object obj) {
		Class<?> clz = obj.getClass();
		Method method = getReadMethod(fieldName, clz);
		// For a static or final field the lookup returns null, and invoking a null Method fails
		// inside executeMethod as RunMethodException.
		return executeMethod(method, obj);
	}

	public static void writeField(String fieldName, Object obj, Object... args) {
		Class<?> clz = obj.getClass();
		Method method = getWriteMethod(fieldName, clz);
		executeMethod(method, obj, args);
	}

	public static Object readField(Field field, Object obj) {
		Class<?> clz = obj.getClass();
		Method method = getReadMethod(field, clz);
		return executeMethod(method, obj);
	}

	public static void writeField(Field field, Object obj, Object... args) {
		Class<?> clz = obj.getClass();
		Method method = getWriteMethod(field, clz);
		executeMethod(method, obj, args);
	}
	
	public static Object getFieldValue(Field field, Object obj) {
		try {
			// setAccessible lets private fields be read without any getter. A field declared by a
			// class unrelated to obj throws IllegalArgumentException, reported as FieldReadError.
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			throw new ReflectException("FieldReadError", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Field field, Object obj, Class<T> type) {
		try {
			field.setAccessible(true);
			// The cast is unchecked, because type only drives inference. A mismatch shows up later
			// as ClassCastException in the caller.
			return (T)field.get(obj);
		} catch (Exception e) {
			throw new ReflectException("FieldReadError", e);
		}
	}

	public static Object executeMethod(String methodName, Object obj,
			Object... args) {
		List<Class<?>> types = new ArrayList<Class<?>>();
		// Parameter types come from the runtime classes of args, so every arg must be non-null. A
		// method declared with a primitive or supertype parameter does not match exactly.
		for (Object arg : args) {
			types.add(arg.getClass());
		}
		Method method = getMethodByName(methodName, obj.getClass(),
				types.toArray(new Class[types.size()]));
		return executeMethod(method, obj, args);
	}

	public static Object executeMethod(Method method, Object obj,
			Object... args) {
		try {
			// An exception thrown by the invoked method arrives wrapped in
			// InvocationTargetException, which is then wrapped in ReflectException.
			return method.invoke(obj, args);
		} catch (Exception e) {
			throw new ReflectException("RunMethodException", e);
		}
	}

	public static Method getMethodByName(String methodName,
			Class<? extends Object> clz, Class<?>... parameterTypes) {
		try {
			return clz.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException | SecurityException e) {
			throw new ReflectException("GetMethodException", e);
		}
	}

}
