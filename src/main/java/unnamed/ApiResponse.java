/*
 * Wraps one JSON reply from the server and turns its payload into typed objects with Gson. The
 * constructor parses the text once and copies the top-level code, msg, data and ServerTime entries
 * into public fields. isSuccess() treats only the code "1000" as success. Every parse and get
 * method calls isSuccess() first and, on failure, throws ApiException carrying the data text, so
 * callers get either typed data or that exception.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
	private JSONObject json;

	public String code;
	public String msg;
	public String data;
	public String rawJson;
	public String serverTime;

	/**
	 * A leading byte order mark is stripped before parsing, because JSONObject rejects it. A null
	 * or malformed string throws JSONException here, so no object is built.
	 */
	public ApiResponse(String jsonString) throws JSONException {

		if (jsonString != null) {
			if (jsonString.startsWith("\ufeff")) {
				jsonString = jsonString.substring(1);
			}
		}

		json = new JSONObject(jsonString);
		this.rawJson = jsonString;

		if (json.has("code")) {
			code = json.getString("code");
		}

		if (json.has("data")) {
			data = json.getString("data");
		}

		if (json.has("msg")) {
			msg = json.getString("msg");
		}
		
		if (json.has("ServerTime")) {
			serverTime = json.getString("ServerTime");
		}
	}

	/**
	 * Deserializes the entire data string into clsType.
	 */
	public <T> T parseData(Class<T> clsType) throws JSONException, ApiException {
		if (!isSuccess()) {
			throw new ApiException(data);
		}

		Gson gson = new Gson();
		return gson.fromJson(data, clsType);
	}

	/**
	 * optString gives "" for a missing field, so a missing, blank or "{}" field returns null
	 * instead of an empty object. getJSONObject throws JSONException when data is not a JSON
	 * object.
	 */
	public <T> T parseField(String fieldName, Class<T> clsType) throws JSONException, ApiException {
		if (!isSuccess()) {
			throw new ApiException(data);
		}

		JSONObject jsonObject = json.getJSONObject("data");
		String str = jsonObject.optString(fieldName);
		if(str!=null && !str.trim().equals("") && !str.trim().equals("{}")){
			Gson gson = new Gson();
			return gson.fromJson(str, clsType);
		} else {
			return null;
		}
	}

	/**
	 * Same as the Class overload, for generic types such as lists, except that "{}" is still
	 * passed to Gson rather than returned as null.
	 */
	public <T> T parseField(String fieldName, Type type) throws JSONException, ApiException {
		if (!isSuccess()) {
			throw new ApiException(data);
		}

		JSONObject jsonObject = json.getJSONObject("data");
		String str = jsonObject.optString(fieldName);
		if (str != null && !str.trim().equals("")) {
			Gson gson = new Gson();
			return gson.fromJson(str, type);
		} else {
			return null;
		}
	}

	public <T> T parseData(Type type) throws JSONException, ApiException {
		if (!isSuccess()) {
			throw new ApiException(data);
		}

		String str = json.getString("data");
		if (str != null && !str.trim().equals("")) {
			Gson gson = new Gson();
			return gson.fromJson(str, type);
		}
		return null;
	}

	public String getServerTime() {
		return serverTime;
	}

	/**
	 * Returns "" rather than null when the field is absent.
	 */
	public String getDataField(String name) throws JSONException, ApiException {
		if (!isSuccess()) {
			throw new ApiException(data);
		}

		JSONObject jsonObject = json.getJSONObject("data");
		return jsonObject.optString(name);
	}

	/**
	 * A missing code leaves the field null, which also counts as failure.
	 */
	public Boolean isSuccess() {
		return "1000".equals(code);
	}
	
	/**
	 * A missing data object or field is printed and swallowed, so the caller gets null instead of
	 * an exception.
	 */
	public JSONArray getDataArray(String field) throws JSONException, ApiException {
		if (!isSuccess()) {
			throw new ApiException(data);
		}
		
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObject = json.getJSONObject("data");
			jsonArray = jsonObject.getJSONArray(field);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
