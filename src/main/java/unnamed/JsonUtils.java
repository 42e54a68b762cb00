/*
 * Performs the same conversions through fastjson by round-tripping via JSON text: each input is
 * serialized to a string, then parsed into an org.json object or a target class.
 */
package unnamed;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
	public static JSONObject toJsonObject(Object inObj)
	{
		JSONObject json = null;
		try
		{
			// When org.json cannot parse fastjson's output, the exception is printed and null is
			// returned.
			json = new JSONObject(JSON.toJSONString(inObj));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	@Deprecated
	public static <T> T parseJsonInstance(String json, T inObj) throws Exception
	{
		// The instance argument is read only for its runtime class; a new object is returned and
		// the passed instance is not filled.
		return (T) JSON.parseObject(json, inObj.getClass());
	}

	@Deprecated
	public static <T> T parseMapInstance(HashMap<String, Object> map,
			T inObj) throws Exception
	{
		return (T) JSON.parseObject(JSON.toJSONString(map), inObj.getClass());
	}

	@Deprecated
	public static <T> T parseJsonObjectInstance(JSONObject obj, T inObj)
			throws Exception
	{
		return (T) JSON.parseObject(obj.toString(), inObj.getClass());
	}

	public static <T> T parseJson(String json, Class<T> _class) throws Exception
	{
		return JSON.parseObject(json, _class);
	}

	public static <T> T parseMap(HashMap<String, Object> map,
			Class<T> _class) throws Exception
	{
		// The map is serialized first, so its keys must match the target class's properties for
		// fastjson to fill them.
		return JSON.parseObject(JSON.toJSONString(map), _class);
	}

	public static <T> T parseJsonObject(JSONObject obj, Class<T> _class)
			throws Exception
	{
		return JSON.parseObject(obj.toString(), _class);
	}

	public static <T> ArrayList<T> parseJsonArray(JSONArray obj,
			Class<T> _class) throws Exception
	{
		return (ArrayList<T>) JSON.parseArray(obj.toString(), _class);
	}
}
