/*
 * Converts between bean-style objects and org.json values by reflection. beanToJsonObject reads
 * public no-argument getters into a JSONObject, recursing into non-scalar return types and into
 * list elements. The fill methods go the other way: each wraps its Map or JSONObject (with an
 * optional key prefix) in a ValueSource and hands it to populate, which matches public
 * one-argument setters by property name and converts each value to the setter's parameter type.
 * Errors inside one property's conversion are printed and that property is skipped, so a returned
 * bean or JSONObject may be only partly filled.
 */
package unnamed;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 里面提供了一些工具方法，可以进行Bean（也就是只有setter和getter方法的Java类）和Map、JSONObject、JSONArray之间的转换
 */
public class BeanJsonConverter
{
	/**
	 * 将一个Bean转换成JSONObject
	 */
	public static JSONObject beanToJsonObject(Object inObj)
	{
		// A null input gives an empty object, so a null non-list getter result further down
		// becomes an empty nested object rather than a missing key.
		JSONObject obj = new JSONObject();
		if (inObj == null)
		{
			return obj;
		}
		// Property names come from getter names by lowercasing only the fourth character, e.g.
		// getUserName becomes userName; getClass is excluded because every object inherits it.
		HashMap<String, Method> map = new HashMap<String, Method>();
		Method[] ms = inObj.getClass().getMethods();
		for (Method m : ms)
		{
			String method = m.getName();
			if (method.startsWith("get")
					&& m.getParameterTypes().length == 0
					&& !method.equals("getClass"))
			{
				method = method.substring(3, 4).toLowerCase()
						+ method.substring(4);
				map.put(method, m);
			}
		}
		for (String key : map.keySet())
		{
			Method m = map.get(key);
			@SuppressWarnings("rawtypes")
			Class _class = m.getReturnType();
			try
			{
				if (List.class.isAssignableFrom(_class))
				{
					JSONArray array = new JSONArray();
					@SuppressWarnings("rawtypes")
					List rets = (List) m.invoke(inObj);
					// A null list leaves the key out entirely, unlike a null non-list value, which
					// becomes an empty object.
					if (rets != null)
					{
						obj.put(key, array);
					}
					else
					{
						continue;
					}
					for (Object _obj : rets)
					{
						// The class is taken from each element at run time, so only the wrapper,
						// String, Calendar and Date entries can match; a null element throws here,
						// the catch below ends this list, and the elements already added stay in
						// the array.
						_class = _obj.getClass();
						if (_class == String.class || _class == int.class
								|| _class == Integer.class
								|| _class == long.class
								|| _class == Long.class
								|| _class == Double.class
								|| _class == double.class
								|| _class == Float.class
								|| _class == float.class
								|| _class == Boolean.class
								|| _class == boolean.class
								|| _class == Calendar.class
								|| _class == Date.class)
						{
							array.put(_obj);
						}
						else
						{
							array.put(beanToJsonObject(_obj));
						}
					}
				}
				else if (_class == String.class || _class == int.class
						|| _class == Integer.class || _class == long.class
						|| _class == Long.class || _class == Double.class
						|| _class == double.class || _class == Float.class
						|| _class == float.class || _class == Boolean.class
						|| _class == boolean.class || _class == Calendar.class
						|| _class == Date.class)
				{
					obj.put(key, m.invoke(inObj));
				}
				else
				{
					// Any return type not listed above is treated as a nested bean and converted
					// recursively.
					obj.put(key, beanToJsonObject(m.invoke(inObj)));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * 将一个Map转换成Bean
	 */
	public static <T> T fillFromMap(HashMap<String, Object> map,
			T inObj) throws Exception
	{
		// An empty prefix means keys must equal the property names exactly.
		return fillFromMapWithPrefix(map, inObj, "");
	}

	/**
	 * 将Map转换成Bean，并为Map中的Key添加字符串前缀type，再进行转换
	 */
	public static <T> T fillFromMapWithPrefix(final HashMap<String, Object> map,
			T inObj, final String type) throws Exception
	{
		// The prefix is put in front of every property name before lookup, e.g. with prefix
		// "user." the setter setName reads the key "user.name".
		return populate(inObj, new ValueSource()
		{
			public boolean hasKey(String key)
			{
				return map.containsKey(type + key);
			}

			public Object fetchValue(String key) throws Exception
			{
				return map.get(type + key);
			}
		});
	}

	/**
	 * 将JSONObject转换成Bean
	 */
	public static <T> T fillFromJsonObject(JSONObject obj,
			T inObj) throws Exception
	{
		return fillFromJsonObjectWithPrefix(obj, inObj, "");
	}

	/**
	 * 将JSONObject转换成Bean，并为JSONObject中的Key添加字符串前缀type，再进行转换
	 */
	public static <T> T fillFromJsonObjectWithPrefix(final JSONObject obj,
			T inObj, final String type) throws Exception
	{
		return populate(inObj, new ValueSource()
		{
			public boolean hasKey(String key)
			{
				return obj.has(type + key);
			}

			public Object fetchValue(String key) throws Exception
			{
				return obj.get(type + key);
			}
		});
	}

	/**
	 * 将JSONArray转换成Bean列表，这里参数直接用Class来传入，使用方法不用先创建一个实例
	 */
	public static <T> ArrayList<T> fillFromJsonArray(JSONArray obj,
			Class<T> _class) throws Exception
	{
		return fillFromJsonArrayWithPrefix(obj, _class, "");
	}

	/**
	 * 将JSONArray转换成Bean列表，并为JSONObject中的Key添加字符串前缀type，再进行转换
	 */
	public static <T> ArrayList<T> fillFromJsonArrayWithPrefix(JSONArray obj,
			Class<T> _class, String type) throws Exception
	{
		// Each element must be a JSONObject and the class needs an accessible no-argument
		// constructor; otherwise the exception leaves this method and no list is returned.
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < obj.length(); i++)
		{
			list.add(fillFromJsonObjectWithPrefix(obj.getJSONObject(i),
					_class.newInstance(), type));
		}
		return list;
	}

	/**
	 * Lets populate read from a Map or a JSONObject through the same two calls.
	 */
	private interface ValueSource
	{
		public boolean hasKey(String key);

		public Object fetchValue(String key) throws Exception;
	}

	private static <T> T populate(T inObj, ValueSource source)
			throws Exception
	{
		HashMap<String, Method> map = new HashMap<String, Method>();
		Method[] ms = inObj.getClass().getMethods();
		ArrayList<String> methods = new ArrayList<String>();
		for (Method m : ms)
		{
			String method = m.getName();
			// Setter names map to property names the same way getters do, e.g. setUserName to
			// userName.
			if (method.startsWith("set") && m.getParameterTypes().length == 1)
			{
				method = method.substring(3, 4).toLowerCase()
						+ method.substring(4);
				map.put(method, m);
				methods.add(method);
			}
		}
		for (String key : methods)
		{
			if (!source.hasKey(key))
			{
				continue;
			}
			Object value = source.fetchValue(key);
			// An absent key and a null value both leave the property as it was.
			if (value == null)
			{
				continue;
			}
			Method nowMethod = map.get(key);
			try
			{
				Class<?> paramClass = nowMethod.getParameterTypes()[0];

				// Exact class matches are passed through unchanged; the wrapper-to-primitive
				// branches that follow rely on Method.invoke unboxing the argument.
				if (value.getClass() == paramClass)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (value.getClass() == Integer.class
						&& paramClass == int.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (paramClass == Integer.class
						&& value.getClass() == int.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (value.getClass() == double.class
						&& paramClass == Double.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (paramClass == double.class
						&& value.getClass() == Double.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (value.getClass() == Long.class
						&& paramClass == long.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (paramClass == Long.class
						&& value.getClass() == long.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (value instanceof Number
						&& paramClass == Float.class)
				{
					nowMethod.invoke(inObj, ((Number) value).floatValue());
				}
				else if (paramClass == float.class
						&& value instanceof Number)
				{
					nowMethod.invoke(inObj, ((Number) value).floatValue());
				}
				else if (((value.getClass() == Long.class
						|| value.getClass() == Integer.class || value
						.getClass() == int.class)) && paramClass == long.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if (paramClass == Long.class
						&& (value.getClass() == long.class
								|| value.getClass() == Integer.class || value
								.getClass() == int.class))
				{
					nowMethod.invoke(inObj, value);
				}
				else if (value.getClass() == Boolean.class
						&& paramClass == boolean.class)
				{
					nowMethod.invoke(inObj, value);
				}
				else if ((value.getClass() == Integer.class
						|| value.getClass() == Long.class)
						&& (paramClass == double.class || paramClass == Double.class))
				{
					nowMethod.invoke(inObj, ((Number) value).doubleValue());
				}
				else if (value.getClass() == String.class)
				{
					String valueStr = (String) value;
					if (paramClass == String.class)
					{
						nowMethod.invoke(inObj, valueStr);
					}
					else if (paramClass == Integer.class
							|| paramClass == int.class)
					{
						nowMethod.invoke(inObj, Integer.parseInt(valueStr));
					}
					else if (paramClass == Calendar.class)
					{
						nowMethod.invoke(inObj, parseCalendar(valueStr));
					}
					else if (paramClass == Date.class)
					{
						nowMethod.invoke(inObj, parseCalendar(valueStr)
								.getTime());
					}
					else if (paramClass == Long.class
							|| paramClass == long.class)
					{
						nowMethod.invoke(inObj, Long.valueOf(valueStr));
					}
					else if (paramClass == Float.class
							|| paramClass == float.class)
					{
						nowMethod.invoke(inObj, Float.valueOf(valueStr));
					}
					else if (paramClass == Double.class
							|| paramClass == double.class)
					{
						nowMethod.invoke(inObj, Double.valueOf(valueStr));
					}
					else if (paramClass == Boolean.class
							|| paramClass == boolean.class)
					{
						// Boolean.valueOf gives true only for "true" in any letter case; every
						// other string sets false.
						nowMethod.invoke(inObj, Boolean.valueOf(valueStr));
					}
				}
				else if (value.getClass() == JSONObject.class)
				{
					// A nested JSONObject fills a new instance of the parameter type, which needs
					// a no-argument constructor; the nested fill uses no prefix, so the outer
					// prefix does not carry down.
					Object obj = paramClass.newInstance();
					fillFromJsonObject((JSONObject) value, obj);
					nowMethod.invoke(inObj, obj);
				}
				else if (List.class.isAssignableFrom(paramClass)
						&& (value.getClass() == JSONArray.class || List.class
								.isAssignableFrom(value.getClass())))
				{
					// The list is built from the setter's declared parameter class, so that class
					// must be instantiable; a declared interface fails here and the property is
					// skipped.
					Object obj = paramClass.newInstance();
					// The empty list is handed to the setter before any element is added, so the
					// filled elements reach the bean only if the setter keeps this same object.
					nowMethod.invoke(inObj, obj);
					Method addMethod = null;
					for (Method _m : obj.getClass().getMethods())
					{
						if (_m.getName().equals("add")
								&& _m.getParameterTypes().length == 1)
						{
							addMethod = _m;
							break;
						}
					}
					// 元素类型优先取setter泛型参数中的类型
					Class<?> addMethodClass;
					// The element type is read from the setter's generic signature, e.g.
					// "setItems(java.util.ArrayList<pkg.Item>)" yields pkg.Item, which is loaded
					// with Class.forName; without type arguments the add method's parameter type
					// is used instead.
					String genericString = nowMethod.toGenericString();
					if (genericString.indexOf("<") != -1
							&& genericString.indexOf(">") != -1)
					{
						addMethodClass = Class.forName(genericString
								.split("<")[1].split(">")[0]);
					}
					else
					{
						addMethodClass = addMethod.getParameterTypes()[0];
					}
					if (value.getClass() == JSONArray.class)
					{
						JSONArray array = (JSONArray) value;
						for (int i = 0; i < array.length(); i++)
						{
							// An element of exactly the element type is added as is, a JSONObject
							// element is filled into a new element instance, and any other element
							// is dropped.
							Object _o = array.get(i);
							if (_o.getClass() == addMethodClass)
							{
								addMethod.invoke(obj, _o);
							}
							else if (_o.getClass() == JSONObject.class)
							{
								Object _obj = addMethodClass.newInstance();
								fillFromJsonObject((JSONObject) _o, _obj);
								addMethod.invoke(obj, _obj);
							}
						}
					}
					else
					{
						// A List value from a Map follows the same rules as a JSONArray.
						for (Object _o : (List<?>) value)
						{
							if (_o.getClass() == addMethodClass)
							{
								addMethod.invoke(obj, _o);
							}
							else if (_o.getClass() == JSONObject.class)
							{
								Object _obj = addMethodClass.newInstance();
								fillFromJsonObject((JSONObject) _o, _obj);
								addMethod.invoke(obj, _obj);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// 如果填写的比较类型有误
				e.printStackTrace();
			}
		}
		return inObj;
	}

	/**
	 *  将指定字符串转为日历
	 */
	private static Calendar parseCalendar(String date) throws Exception
	{
		Calendar time = Calendar.getInstance();
		// Strings of ten characters or fewer are taken as a date only and get midnight appended,
		// so "yyyy-MM-dd" input fits the full pattern below; longer strings are not trimmed.
		if (date.length() <= 10)
		{
			date = date.trim() + " 00:00:00";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Parsing uses the default time zone of Calendar.getInstance and SimpleDateFormat; a
		// string that does not fit the pattern throws, and populate catches that for the property.
		time.setTime(sDateFormat.parse(date));
		return time;
	}
}
