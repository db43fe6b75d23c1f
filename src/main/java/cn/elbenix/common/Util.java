/*
 * Static conversion helpers cover Java serialization to and from byte arrays, reflective copying
 * between maps and beans, grouping and flattening of lists of row maps, nested map path access,
 * and text-to-type parsing. The scalar parsers (toInt, toLong, toDate and the rest) are the base
 * layer. objTo dispatches to them by target class, and mapTo and listTo call objTo once per bean
 * field. converArgs feeds string arrays from a request-style parameter map through converType into
 * bean setters, recursing for nested beans. The class holds no state of its own, but replaceKey,
 * removeKey and mapPut change the maps passed to them.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;
import cn.elbenix.common.exception.ReflectException;
import cn.elbenix.common.exception.SerializeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 工具类
 */
@SuppressWarnings({ "unused", "unchecked" })
public class Util {

	/**
	 * 将对象转化为二进制数组
	 * 
	 * @param object
	 * @return
	 */
	public static byte[] objToBytes(Object object) {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try {
			// Uses standard Java serialization, so every object in the graph must be Serializable.
			// Any failure, such as NotSerializableException, is rethrown wrapped in
			// SerializeException.
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			return baos.toByteArray();
		} catch (Exception e) {
			throw new SerializeException(e);
		}
	}

	/**
	 * 将二进制数组转化为对象
	 * 
	 * @param bytes
	 * @return
	 */
	public static Object bytesToObj(byte[] bytes) {
		ByteArrayInputStream bais = null;
		try {
			// The inverse of objToBytes. Corrupt bytes, a truncated stream or a class missing from
			// the classpath all surface as SerializeException rather than a checked exception.
			bais = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			throw new SerializeException(e);
		}
	}

	/**
	 * 将Map转为javabean
	 * 
	 * @param map
	 * @param clz
	 * @return
	 */
	public static <T> T mapTo(Map<String, Object> map, Class<T> clz) {
		// The attribute names from ReflexUtil.clzAttributes serve as both bean field names and map
		// keys, so each field reads the map entry of the same name.
		String[] array = ReflexUtil.clzAttributes(clz);
		return mapTo(map, clz, array, array);
	}

	/**
	 * 将Map转为javabean
	 * 
	 * @param map
	 * @param clz
	 * @param fields
	 * @return
	 */
	public static <T> T mapTo(Map<String, Object> map, Class<T> clz, String[] fields) {
		return mapTo(map, clz, fields, fields);
	}

	// fields[i] is filled from map entry columns[i], so columns must be at least as long as
	// fields. Example: fields {"age"} and columns {"AGE"} with map {AGE: "42.0"} and an Integer
	// field give age = 42, via objTo and toInt truncating at the dot. Any failure aborts the whole
	// bean with ReflectException.
	public static <T> T mapTo(Map<String, Object> map, Class<T> clz, String[] fields, String[] columns) {
		T bean = null;
		try {
			// clz needs an accessible no-argument constructor, or newInstance throws and the call
			// ends in ReflectException.
			bean = clz.newInstance();
			for (int i = 0; i < fields.length; i++) {
				// getDeclaredField sees only fields declared directly on clz. A name that is
				// inherited or absent throws NoSuchFieldException, which ends the whole
				// conversion.
				Field field = clz.getDeclaredField(fields[i]);
				if (field != null) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
						continue;
					}
					Method writeMethod = ReflexUtil.getWriteMethod(field, clz);
					// The default passed to objTo is null, so a missing, empty or unparsable value
					// sets the field to null. For a primitive field, invoke cannot unbox null and
					// throws IllegalArgumentException, which is wrapped as ReflectException.
					writeMethod.invoke(bean, objTo(map.get(columns[i]), field.getType(), null));
				}
			}
			return bean;
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}

	/**
	 * 将List转为javabean
	 * 
	 * @param list
	 * @param clz
	 * @return
	 */
	public static <T> List<T> listTo(List<Map<String, Object>> list, Class<T> clz) {
		String[] array = ReflexUtil.clzAttributes(clz);
		return listTo(list, clz, array, array);
	}

	public static <T> List<T> listTo(List<Map<String, Object>> list, Class<T> clz, String[] fields) {
		return listTo(list, clz, fields, fields);
	}

	// Every map goes through the same field and column arrays. The result keeps input order, and
	// one failing row aborts the whole list.
	public static <T> List<T> listTo(List<Map<String, Object>> list, Class<T> clz, String[] fields, String[] columns) {
		List<T> objs = new ArrayList<>();
		for (Map<String, Object> map : list) {
			objs.add(mapTo(map, clz, fields, columns));
		}
		return objs;
	}

	// Returns defval for null, for a value whose string form is empty, and for any exception
	// during conversion. For example, "abc" as Integer gives defval instead of a
	// NumberFormatException. defval is cast unchecked, so a wrong type fails only at the caller.
	public static <T> T objTo(Object obj, Class<T> clz, Object defval) {
		try {
			if (obj == null || StringUtil.isEmpty(String.valueOf(obj))) {
				return (T) defval;
			}
			return objTo(obj, clz);
		} catch (Exception e) {
			return (T) defval;
		}
	}

	// Picks a parser by exact class match, boxed and primitive alike. Unlike the three-argument
	// overload, it has no null guard before the String branch.
	public static <T> T objTo(Object obj, Class<T> clz) {
		if (clz == String.class) {
			// String.valueOf turns a null obj into the text "null", not null.
			return (T) String.valueOf(obj);
		} else if (clz == Integer.class || clz == int.class) {
			return (T) toInt(obj);
		} else if (clz == Date.class) {
			return (T) toDate(obj);
		} else if (clz == Long.class || clz == long.class) {
			return (T) toLong(obj);
		} else if (clz == Double.class || clz == double.class) {
			return (T) toDouble(obj);
		} else if (clz == Float.class || clz == float.class) {
			return (T) toFloat(obj);
		} else if (clz == Short.class || clz == short.class) {
			return (T) toShort(obj);
		} else if (clz == Byte.class || clz == byte.class) {
			return (T) toByte(obj);
		} else if (clz == Character.class || clz == char.class) {
			return (T) toChar(obj);
		} else if (clz == BigDecimal.class) {
			return (T) toBigDecimal(obj);
		} else if (clz == Boolean.class || clz == boolean.class) {
			return (T) toBoolean(obj);
		} else if (clz == Map.class || clz == HashMap.class || clz == TreeMap.class) {
			return (T) toMap(obj);
		}
		// Any class not listed is returned unchanged through an unchecked cast. A mismatched value
		// fails with ClassCastException only where the caller uses it.
		return (T) obj;
	}

	/**
	 * 将对象obj转为Map
	 * 
	 * @param obj
	 * @return
	 */
	public static Map<String, Object> toMap(Object obj) {
		// A Map is copied with its keys stringified. If two keys share a string form, only one of
		// their values survives, depending on iteration order.
		if (obj == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		if (obj instanceof Map) {
			Map<?, ?> objMap = (Map<?, ?>) obj;
			for (Object key : objMap.keySet()) {
				Object mobj = objMap.get(key);
				map.put(String.valueOf(key), mobj);
			}
		} else {
			// Walks from the runtime class up through each superclass until Object. A superclass
			// field with the same name as a subclass field is visited later and overwrites it in
			// the map.
			Class<?> clzz = obj.getClass();
			while (clzz != Object.class) {
				Field[] fs = clzz.getDeclaredFields();
				for (Field f : fs) {
					int modifier = f.getModifiers();
					// Static and final fields are left out, so constants never appear as entries.
					if (Modifier.isStatic(modifier) || Modifier.isFinal(modifier)) {
						continue;
					}
					f.setAccessible(true);
					try {
						Object val = f.get(obj);
						// Null field values are omitted, so an absent key and a null field look
						// the same to callers.
						if (val != null) {
							map.put(f.getName(), val);
						}
					} catch (Exception e) {
						throw new ReflectException(e);
					}
				}
				clzz = clzz.getSuperclass();
			}
		}
		return map;
	}

	/**
	 * 将对象列表逐个转为Map
	 * 
	 * @param objs
	 * @return
	 */
	public static List<Map<String, Object>> toList(List<Object> objs) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Object obj : objs) {
			list.add(toMap(obj));
		}
		return list;
	}

	/**
	 * 将Map<String,String[]>转为Map<String,String>
	 * 
	 * @param parameterMap
	 * @return
	 */
	public static Map<String, String> ToMap(Map<String, String[]> parameterMap) {
		Map<String, String> resultMap = new HashMap<>();
		for (String key : parameterMap.keySet()) {
			String[] valueArray = parameterMap.get(key);
			// Only the first value of each array is kept, and an empty array maps to null.
			// Example: {"id": ["3","4"]} becomes {"id": "3"}.
			resultMap.put(String.valueOf(key), valueArray.length > 0 ? valueArray[0] : null);
		}
		return resultMap;
	}

	/**
	 * 将查询结果按指定的key重新分组
	 * 
	 * @param datas
	 * @param keyName
	 * @return
	 */
	public static Map<String, Map<String, Object>> listToMM(List<Map<String, Object>> datas, String keyName) {
		return listToMM(datas, "", keyName);
	}

	/**
	 * 将查询结果按指定的key重新分组
	 * 
	 * @param objs
	 * @param keyName
	 * @return
	 */
	public static <T> Map<String, T> objsToMM(List<T> objs, String keyName) {
		return objsToMM(objs, "", keyName);
	}

	// The key values are read by ReflexUtil.readField, stringified, and joined with bar by
	// StringUtil.join. Null key values are skipped rather than kept as placeholders. With keys a
	// and b and values 1 and 2, bar "-" gives "1-2", while a null b gives just "1".
	public static <T> Map<String, T> objsToMM(List<T> objs, String bar, String... keyNames) {
		Map<String, T> maps = new HashMap<>();
		if (objs != null) {
			for (T obj : objs) {
				List<String> keyValues = new ArrayList<>();
				for (String keyName : keyNames) {
					Object keyObj = ReflexUtil.readField(keyName, obj);
					if (keyObj != null) {
						keyValues.add(String.valueOf(keyObj));
					}
				}
				// Objects whose joined keys are equal collide, and the later object in list order
				// replaces the earlier one.
				maps.put(StringUtil.join(bar, keyValues), obj);
			}
		}
		return maps;
	}

	// Same keying as objsToMM but for row maps: a key missing from a row contributes nothing to
	// the joined key, and a later row with an equal key replaces the earlier one.
	public static Map<String, Map<String, Object>> listToMM(List<Map<String, Object>> datas, String bar, String... keyNames) {
		Map<String, Map<String, Object>> maps = new HashMap<>();
		if (datas != null) {
			for (Map<String, Object> map : datas) {
				// Empty rows are dropped, so they never produce an empty-string key.
				if (map.size() > 0) {
					List<String> keyValues = new ArrayList<>();
					for (String keyName : keyNames) {
						Object obj = map.get(keyName);
						if (obj != null) {
							keyValues.add(String.valueOf(obj));
						}
					}
					maps.put(StringUtil.join(bar, keyValues), map);
				}
			}
		}
		return maps;
	}

	/**
	 * 将查询结果转为List
	 * 
	 * @param datas
	 * @return
	 */
	public static List<Map<String, Object>> mmToList(Map<String, Map<String, Object>> datas) {
		List<Map<String, Object>> list = new ArrayList<>();
		list.addAll(datas.values());
		return list;
	}

	/**
	 * 将查询结果按指定的key重新分组
	 * 
	 * @param datas
	 *            源数据
	 * @param keyName
	 *            分组的key
	 * @return 分组完成的结果
	 */
	public static Map<String, List<Map<String, Object>>> listToML(List<Map<String, Object>> datas, String keyName) {
		Map<String, List<Map<String, Object>>> mapDatas = new HashMap<>();
		if (datas != null)
			for (Map<String, Object> map : datas) {
				if (map.size() > 0) {
					// String.valueOf makes a missing or null key value the group "null". Rows
					// inside a group keep their input order.
					String key = String.valueOf(map.get(keyName));
					List<Map<String, Object>> list = mapDatas.get(key);
					if (list == null) {
						list = new ArrayList<Map<String, Object>>();
					}
					list.add(map);
					mapDatas.put(key, list);
				}
			}
		return mapDatas;
	}

	/**
	 * 将查询结果按指定的key重新分组
	 * 
	 * @param datas
	 *            源数据
	 * @param bar
	 *            多个key值之间的连接符
	 * @param keyName
	 *            分组的key
	 * @return 分组完成的结果
	 */
	public static Map<String, List<Map<String, Object>>> listToML(List<Map<String, Object>> datas, String bar, String... keyName) {
		Map<String, List<Map<String, Object>>> mapDatas = new HashMap<>();
		if (datas != null)
			for (Map<String, Object> map : datas) {
				if (map.size() > 0) {
					List<String> keys = new ArrayList<>();
					for (String key : keyName) {
						Object obj = map.get(key);
						if (obj != null) {
							keys.add(String.valueOf(obj));
						}
					}
					// Null key parts are dropped before joining, so rows with different missing
					// keys can fall into the same group.
					String fullKey = StringUtil.join(bar, keys);
					List<Map<String, Object>> list = mapDatas.get(fullKey);
					if (list == null) {
						list = new ArrayList<Map<String, Object>>();
					}
					list.add(map);
					mapDatas.put(fullKey, list);
				}
			}
		return mapDatas;
	}

	/**
	 * 将分组后的结果转为List
	 * 
	 * @param datas
	 * @return
	 */
	public static List<Map<String, Object>> mlToList(Map<String, List<Map<String, Object>>> datas) {
		List<Map<String, Object>> list = new ArrayList<>();
		// Groups come out in HashMap iteration order, not the order in which they were built. Only
		// the rows within each group keep their order.
		for (String key : datas.keySet()) {
			list.addAll(datas.get(key));
		}
		return list;
	}

	/**
	 * 替转(将多个键属性的值,复制到另外的字段)
	 * 
	 * @param datas
	 *            源数据
	 * @param bar
	 *            键值分隔符(正则表达式)
	 * @param replace
	 *            是否将原字段移除掉(true移除掉,false不移除)
	 * @param mapping
	 *            字段映射,格式为"原字段名"+bar+"新字段名"
	 */
	public static void replaceKey(List<Map<String, Object>> datas, String bar, boolean replace, String... mapping) {
		for (Map<String, Object> data : datas) {
			replaceKey(data, bar, replace, mapping);
		}
	}

	/**
	 * 替转(将多个键属性的值,复制到另外的字段)
	 * 
	 * @param data
	 *            源数据
	 * @param bar
	 *            键值分隔符(正则表达式)
	 * @param replace
	 *            是否将原字段移除掉(true移除掉,false不移除)
	 * @param mapping
	 *            字段映射,格式为"原字段名"+bar+"新字段名"
	 */
	public static void replaceKey(Map<String, Object> data, String bar, boolean replace, String... mapping) {
		for (String kvstr : mapping) {
			// bar is a regular expression, and the limit of 2 keeps any further matches inside the
			// new name. Example: mapping "a:b" with bar ":" copies data.a into data.b. Each
			// mapping must contain bar, or kv[1] does not exist and the call throws.
			String[] kv = kvstr.split(bar, 2);
			// The target key is set even when the source is absent, so the target then holds null.
			// Mappings run in order, so a later mapping sees the results of earlier ones.
			data.put(kv[1], data.get(kv[0]));
			if (replace) {
				data.remove(kv[0]);
			}
		}
	}

	/**
	 * 移除那些不需要的键值的值
	 * 
	 * @param datas
	 * @param keys
	 */
	public static void removeKey(List<Map<String, Object>> datas, Object... keys) {
		// Changes each map in place and does nothing for keys that are absent.
		for (Map<String, Object> map : datas) {
			for (Object key : keys) {
				map.remove(key);
			}
		}
	}

	/**
	 * 将集合每多少个分为1个小集合
	 * 
	 * @param collection
	 * @param split
	 * @return
	 */
	public static <T> List<List<T>> split(Collection<T> collection, int split) {
		// split must be positive, because zero makes index / split throw ArithmeticException. The
		// last chunk may be shorter than the rest.
		List<List<T>> list = new ArrayList<>();
		Iterator<T> it = collection.iterator();
		for (Integer index = 0; it.hasNext(); index++) {
			T obj = it.next();
			// Example: five items with split 2 give chunk numbers 0,0,1,1,2, so the result is
			// [[a,b],[c,d],[e]].
			Integer i = index / split;
			// A new chunk is opened exactly when the chunk number first reaches the current number
			// of chunks. This relies on chunk numbers rising by at most one per item.
			if (list.size() == i) {
				List<T> clist = new ArrayList<T>();
				list.add(clist);
			}
			list.get(i).add(obj);
		}
		return list;
	}

	/**
	 * 递归复制List中嵌套的Map/List结构
	 * 
	 * @param fromList
	 * @return
	 */
	public static List<?> reMap(List<?> fromList) {
		// Copies the container structure deeply into fresh ArrayLists and HashMaps. Leaf values
		// stay shared with the source.
		List<Object> list = new ArrayList<>();
		for (Object obj : fromList) {
			if (obj instanceof Map) {
				list.add(reMap((Map<String, ?>) obj));
			} else if (obj instanceof List) {
				list.add(reMap((List<?>) obj));
			} else {
				list.add(obj);
			}
		}
		return list;
	}

	/**
	 * 递归复制Map中嵌套的Map/List结构
	 * 
	 * @param fromMap
	 * @return
	 */
	public static Map<?, ?> reMap(Map<?, ?> fromMap) {
		// Nested maps become HashMaps, so any ordering of a LinkedHashMap or TreeMap source is
		// lost in the copy.
		Map<Object, Object> map = new HashMap<>();
		for (Object key : fromMap.keySet()) {
			Object obj = fromMap.get(key);
			if (obj instanceof Map) {
				map.put(key, reMap((Map<?, ?>) obj));
			} else if (obj instanceof List) {
				map.put(key, reMap((List<?>) obj));
			} else {
				map.put(key, obj);
			}
		}
		return map;
	}

	/**
	 * 从Map中读取值
	 * 
	 * @param map
	 * @param keys
	 * @return
	 */
	public static Object mapGet(Map<?, ?> map, Object... keys) {
		// Follows keys as a path through nested maps. With no keys it returns the map itself. A
		// missing level makes the next get run on null, and the resulting NullPointerException is
		// turned into a null result.
		try {
			Object obj = map;
			for (Object key : keys) {
				obj = ((Map<?, ?>) obj).get(key);
			}
			return obj;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * 将一个值存入Map,键以多个指定
	 * 
	 * @param map
	 * @param value
	 * @param keys
	 */
	public static void mapPut(Map<?, ?> map, Object value, Object... keys) {
		// Creates HashMaps for missing intermediate levels and overwrites only the last key.
		// Example: keys ("a","b") on an empty map gives {a: {b: value}}. With no keys, nothing is
		// stored.
		Map<Object, Object> tmp = (Map<Object, Object>) map;
		for (int i = 0; i < keys.length; i++) {
			if (i == keys.length - 1) {
				tmp.put(keys[i], value);
			} else {
				if (tmp.get(keys[i]) == null) {
					tmp.put(keys[i], new HashMap<>());
				}
				// An existing non-Map value at an intermediate key makes this cast throw
				// ClassCastException.
				tmp = (Map<Object, Object>) tmp.get(keys[i]);
			}
		}
	}

	/**
	 * 从Map中读取值
	 * 
	 * @param map
	 * @param type
	 * @param keys
	 * @return
	 */
	public static <T> T mapGet(Map<?, ?> map, Class<T> type, Object... keys) {
		try {
			Object obj = map;
			for (Object key : keys) {
				obj = ((Map<?, ?>) obj).get(key);
			}
			// The value is cast unchecked and not converted, so a wrong type shows up as
			// ClassCastException only at the caller.
			return (T) obj;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * 从List<Map>中获取值
	 * 
	 * @param list
	 * @param type
	 * @param key
	 * @return
	 */
	public static <T> List<T> listGet(List<Map<String, Object>> list, Class<T> type, Object key) {
		// Rows without the key, or with a null value for it, are skipped, so the result can be
		// shorter than the input.
		List<T> array = new ArrayList<>();
		for (Map<?, ?> map : list) {
			Object obj = map.get(key);
			if (obj != null) {
				array.add((T) obj);
			}
		}
		return array;
	}

	/**
	 * 将request.getParameterMap() 为name的类转换
	 * 
	 * <pre>
	 * 该方法支持实体嵌套，实体的字段为实体时，仅支持多层实体嵌套，不支持数组/集合类型同时多次嵌套
	 * 
	 * request.getParameterMap() 的值应该为name.field1,name.field2,name.subName.field1
	 * 这样的形式对应Name类下的field1,field2,subName实体,其他字段忽略
	 * 
	 * public class Name{
	 *     private String field1;
	 *     private String field2;
	 *     private SubName subName;
	 *     private String field3;
	 * }
	 * 
	 * public class SubName{
	 *     private String field1;
	 * }
	 * 
	 * @param type
	 * @param args
	 * @param name
	 * @return
	 * </pre>
	 */
	public static <T> T converArgs(Class<T> type, Map<?, ?> args, String name) {
		// The values of args must be String[], as in a servlet parameter map, or the cast throws
		// ClassCastException.
		Map<String, String[]> map = new HashMap<String, String[]>();
		for (Object arg_key : args.keySet()) {
			String key = String.valueOf(arg_key);
			if (key.startsWith(name + ".")) {
				// The prefix is cut at the first dot. Example: name "user" and key
				// "user.addr.city" give "addr.city", which the nested call later narrows again
				// with prefix "addr".
				String tmp_key = key.substring(key.indexOf('.') + 1);
				if (tmp_key != null && tmp_key.trim().length() > 0)
					map.put(tmp_key, (String[]) args.get(arg_key));
			}
		}
		T obj = null;
		try {
			// A failed instantiation is only logged at debug level, leaving obj null.
			obj = type.newInstance();
		} catch (Exception e) {
			V.logger.debug(e);
		}
		// With no matching parameters, the fresh instance is returned with its default field
		// values.
		if (map.size() > 0) {
			return converArgs(obj, map, name);
		}
		return obj;
	}

	// Visits only fields declared on the runtime class, not inherited ones. A field with its own
	// parameter is converted directly, while a field whose name only appears as a prefix is built
	// as a nested bean. Any exception is logged at warn level and gives null, not a partly filled
	// object.
	public static <T> T converArgs(T obj, Map<?, ?> map, String name) {
		Class<?> type = obj.getClass();
		try {
			Field[] fields = type.getDeclaredFields();
			for (Field field : fields) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}

				String fname = field.getName();
				Class<?> ftype = field.getType();
				// Lookup is by exact field name, so keys here are already stripped of the outer
				// prefix by the caller.
				String[] vals_str = (String[]) map.get(fname);
				Method writeMethod = ReflexUtil.getWriteMethod(field, type);
				if (vals_str != null && vals_str.length > 0) {
					writeMethod.invoke(obj, new Object[] { converType(vals_str, ftype) });
				} else {
					// 字段没有直接对应的参数时,按嵌套实体处理; 没有"字段名."开头的参数时保留原值
					boolean named = false;
					// Scans every key for a "fname." prefix. Example: "subName.field1" marks
					// subName as a nested bean.
					for (Object key : map.keySet()) {
						named = named || String.valueOf(key).startsWith(fname + ".");
					}
					// The whole map is passed down, and the recursive call keeps only the keys
					// with this field's prefix and strips it.
					Object fieldObj = named ? converArgs(ftype, map, fname) : null;
					if (fieldObj != null) {
						writeMethod.invoke(obj, fieldObj);
					}
				}
			}
			return obj;
		} catch (Exception e) {
			V.logger.warn(e, e);
		}
		return null;
	}

	// Scalar targets use only the first array element, and array targets convert every element. A
	// type not listed leaves value null, so the setter receives null.
	private static <T> T converType(Object obj, Class<?> type) {
		Object value = null;
		if (type == Integer.class || type == int.class) {
			value = obj == null ? null : Util.toInt(((String[]) obj)[0]);
		} else if (type == Integer[].class || type == int[].class) {
			value = Util.toIntArray(((String[]) obj));
		} else if (type == Double.class || type == double.class) {
			value = obj == null ? null : Util.toDouble(((String[]) obj)[0]);
		} else if (type == BigDecimal.class) {
			value = obj == null ? null : Util.toBigDecimal(((String[]) obj)[0]);
		} else if (type == BigDecimal[].class) {
			value = obj == null ? null : Util.toBigDecimalArray(((String[]) obj));
		} else if (type == Double[].class || type == double[].class) {
			value = Util.toDoubleArray(((String[]) obj));
		} else if (type == Float.class || type == float.class) {
			value = obj == null ? null : Util.toFloat(((String[]) obj)[0]);
		} else if (type == Float[].class || type == float[].class) {
			value = Util.toFloatArray(((String[]) obj));
		} else if (type == Long.class || type == long.class) {
			value = obj == null ? null : Util.toLong(((String[]) obj)[0]);
		} else if (type == Long[].class || type == long[].class) {
			value = Util.toLongArray(((String[]) obj));
		} else if (type == Short.class || type == short.class) {
			value = obj == null ? null : Util.toShort(((String[]) obj)[0]);
		} else if (type == Short[].class || type == short[].class) {
			value = Util.toShortArray(((String[]) obj));
		} else if (type == Byte.class || type == byte.class) {
			value = obj == null ? null : Util.toByte(((String[]) obj)[0]);
		} else if (type == Byte[].class || type == byte[].class) {
			value = Util.toByteArray(((String[]) obj));
		} else if (type == Boolean.class || type == boolean.class) {
			value = obj == null ? null : Util.toBoolean(((String[]) obj)[0]);
		} else if (type == Boolean[].class || type == boolean[].class) {
			value = Util.toBooleanArray(((String[]) obj));
		} else if (type == Character.class || type == char.class) {
			value = obj == null ? null : Util.toChar(((String[]) obj)[0]);
		} else if (type == Character[].class || type == char[].class) {
			value = Util.toCharArray(((String[]) obj));
		} else if (type == String.class) {
			value = obj == null ? null : Util.toString(((String[]) obj)[0]);
		} else if (type == String[].class) {
			value = Util.toStringArray(((String[]) obj));
		} else if (type == Date.class) {
			value = obj == null ? null : Util.toDate(((String[]) obj)[0]);
		} else if (type == Date[].class) {
			value = Util.toDateArray(((String[]) obj));
		}
		// 基本类型数组的字段需要基本类型数组,逐个拆箱
		if (value != null && type.isArray() && type.getComponentType().isPrimitive()) {
			Object array = Array.newInstance(type.getComponentType(), ((Object[]) value).length);
			for (int i = 0; i < ((Object[]) value).length; i++) {
				Array.set(array, i, ((Object[]) value)[i]);
			}
			value = array;
		}
		return (T) value;
	}

	public static Date[] toDateArray(Object[] values) {
		Date[] array = new Date[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toDate(values[i]);
		}
		return array;
	}

	public static Date toDate(Object value) {
		if (value == null) {
			return null;
		}
		// Only these exact classes are copied by their millisecond time, which returns a plain
		// java.util.Date. Any other type, including other Date subclasses, goes through its string
		// form.
		if (value.getClass() == Date.class || value.getClass() == java.sql.Date.class || value.getClass() == Timestamp.class) {
			return new Date(((Date) value).getTime());
		}
		// The parsing rules and failure behaviour come from DateUtil.parse.
		return DateUtil.parse(String.valueOf(value));
	}

	public static String[] toStringArray(String[] values) {
		String[] array = new String[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toString(values[i]);
		}
		return array;
	}

	public static String toString(Object value) {
		if (value == null) {
			return null;
		}
		// Blank input gives null rather than an empty string, and other values are trimmed.
		return StringUtil.isBlank(value) ? null : String.valueOf(value).trim();
	}

	public static Character[] toCharArray(Object[] values) {
		Character[] array = new Character[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toChar(values[i]);
		}
		return array;
	}

	public static Character toChar(Object value) {
		if (value == null) {
			return null;
		}
		// Keeps only the first non-blank character. Example: " xy" gives 'x'.
		return StringUtil.isBlank(value) ? null : String.valueOf(value).trim().charAt(0);
	}

	public static Boolean[] toBooleanArray(Object[] values) {
		Boolean[] array = new Boolean[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toBoolean(values[i]);
		}
		return array;
	}

	public static Boolean toBoolean(Object value) {
		if (value == null) {
			return null;
		}
		// "" and "0" give false, and "1" gives true. Anything else goes to Boolean.valueOf, which
		// is true only for "true" in any letter case, so "yes" gives false.
		return value == null || String.valueOf(value).trim().equals("") || String.valueOf(value).trim().equals("0") ? false
				: String.valueOf(value).trim().equals("1") ? true : Boolean.valueOf(String.valueOf(value).trim());
	}

	public static Byte[] toByteArray(Object[] values) {
		Byte[] array = new Byte[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toByte(values[i]);
		}
		return array;
	}

	public static Byte toByte(Object value) {
		if (value == null) {
			return null;
		}
		String strVal = String.valueOf(value).trim();
		// Everything from the first dot onward is dropped, so "12.9" becomes 12 without rounding.
		// The Byte range still applies, so "300" throws NumberFormatException.
		if (strVal.contains("."))
			strVal = strVal.substring(0, strVal.indexOf("."));
		return StringUtil.isBlank(value) ? null : Byte.valueOf(strVal);
	}

	public static Short[] toShortArray(Object[] values) {
		Short[] array = new Short[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toShort(values[i]);
		}
		return array;
	}

	public static Short toShort(Object value) {
		if (value == null) {
			return null;
		}
		String strVal = String.valueOf(value).trim();
		// Same truncation as toByte, within the Short range.
		if (strVal.contains("."))
			strVal = strVal.substring(0, strVal.indexOf("."));
		return StringUtil.isBlank(value) ? null : Short.valueOf(strVal);
	}

	public static Long[] toLongArray(Object[] values) {
		Long[] array = new Long[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toLong(values[i]);
		}
		return array;
	}

	public static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		String strVal = String.valueOf(value).trim();
		// Same truncation as toInt but parsed as a long, so "-7.5" becomes -7.
		if (strVal.contains("."))
			strVal = strVal.substring(0, strVal.indexOf("."));
		return StringUtil.isBlank(value) ? null : Long.valueOf(strVal);
	}

	public static Float[] toFloatArray(Object[] values) {
		Float[] array = new Float[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toFloat(values[i]);
		}
		return array;
	}

	public static Float toFloat(Object value) {
		if (value == null) {
			return null;
		}
		// Parsed as a float after trimming, with no truncation, so "1.5" stays 1.5.
		return StringUtil.isBlank(value) ? null : Float.valueOf(String.valueOf(value).trim());
	}

	public static Double[] toDoubleArray(Object[] values) {
		Double[] array = new Double[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toDouble(values[i]);
		}
		return array;
	}

	public static Double toDouble(Object value) {
		if (value == null) {
			return null;
		}
		// Parsed as a double after trimming, with no truncation.
		return StringUtil.isBlank(value) ? null : Double.valueOf(String.valueOf(value).trim());
	}

	public static Integer[] toIntArray(Object[] values) {
		Integer[] array = new Integer[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toInt(values[i]);
		}
		return array;
	}

	public static Integer toInt(Object value) {
		if (value == null) {
			return null;
		}
		String strVal = String.valueOf(value).trim();
		// The fraction is cut before parsing, so "12.7" gives 12 and "-3.9" gives -3. Input
		// outside the Integer range throws NumberFormatException.
		if (strVal.contains("."))
			strVal = strVal.substring(0, strVal.indexOf("."));
		return StringUtil.isBlank(value) ? null : Integer.valueOf(strVal);
	}

	public static BigDecimal[] toBigDecimalArray(Object[] values) {
		BigDecimal[] array = new BigDecimal[values.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = toBigDecimal(values[i]);
		}
		return array;
	}

	public static BigDecimal toBigDecimal(Object value) {
		if (value == null) {
			return null;
		}
		String strval = String.valueOf(value);
		// The text is not trimmed. Text that StringUtil does not report as an integer or float
		// returns null instead of throwing, so "abc" gives null.
		return StringUtil.isBlank(strval) ? null : (!StringUtil.isInt(strval) && !StringUtil.isFloat(strval)) ? null : new BigDecimal(strval);
	}

}
