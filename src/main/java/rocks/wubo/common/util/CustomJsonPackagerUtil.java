/*
 * Turns a remote JSON reply string into a list of product maps. Both methods parse the string as
 * one JSON object and go on only when its rtCode equals 1100001. For each element of the content
 * array they copy six string fields (id, no, name, thumbnail, image, describe) into a new HashMap.
 * queryProducts also tags every map with the product header id and name from
 * SearchActivity.LoadingDoneFlag.PRODUCT, and mostnumProducts does not. A different code or an
 * empty content array returns null, not an empty list, so callers must check for null.
 */
package rocks.wubo.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.activity.SearchActivity;

public class CustomJsonPackagerUtil {
	
	public static List<Map<String, Object>> queryProducts(String result) throws JSONException {//访问远程商品信息
		List<Map<String, Object>> metaDataList = new ArrayList<>();
		JSONTokener jsonTokener = new JSONTokener(result);
		// The cast assumes the reply's top-level value is an object; a JSON array or bare value at
		// the top fails here with ClassCastException.
		JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
		// getInt throws JSONException when rtCode is absent or not numeric, so a malformed reply
		// never reaches the null returns below.
		int rtCode = jsonObject.getInt(RemoteDataKeys.RT_CODE);
		if(rtCode == 1100001) {//读取有返回信息
			JSONArray resultData = jsonObject.getJSONArray(RemoteDataKeys.CONTENT);
			if(resultData.length() > 0) {//有数据
				for(int i = 0; i < resultData.length(); i++) {
					JSONObject tJson = (JSONObject) resultData.get(i);
					Map<String, Object> t = new HashMap<>();
					// getString throws when a key is missing, so one incomplete element aborts the
					// whole parse and no partial list is returned.
					t.put(RemoteDataKeys.ID, tJson.getString(RemoteDataKeys.ID));
					t.put(RemoteDataKeys.NO, tJson.getString(RemoteDataKeys.NO));
					t.put(RemoteDataKeys.NAME, tJson.getString(RemoteDataKeys.NAME));
					t.put(RemoteDataKeys.THUMBNAIL, tJson.getString(RemoteDataKeys.THUMBNAIL));
					t.put(RemoteDataKeys.IMAGE, tJson.getString(RemoteDataKeys.IMAGE));
					t.put(RemoteDataKeys.DESCRIBE, tJson.getString(RemoteDataKeys.DESCRIBE));
					// Both header values are the same for every row, so every map in the result
					// carries the product section's id and name.
					t.put("header_id", SearchActivity.LoadingDoneFlag.PRODUCT.headerId);
					t.put("header_name", SearchActivity.LoadingDoneFlag.PRODUCT.headerName);
					metaDataList.add(t);
				}
				return metaDataList;
			}else {//无返回信息
				// Null rather than an empty list: for example, a content of [] gives null here,
				// and so does any rtCode other than 1100001.
				return null;
			}
		}else {//读取无反馈信息
			return null;
		}
	}
	
	public static List<Map<String, Object>> mostnumProducts(String result) throws JSONException {//访问远程最热门商品信息
		List<Map<String, Object>> metaDataList = new ArrayList<>();
		JSONTokener jsonTokener = new JSONTokener(result);
		JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
		int rtCode = jsonObject.getInt(RemoteDataKeys.RT_CODE);
		if(rtCode == 1100001) {//读取有返回信息
			JSONArray resultData = jsonObject.getJSONArray(RemoteDataKeys.CONTENT);
			if(resultData.length() > 0) {//有数据
				for(int i = 0; i < resultData.length(); i++) {
					JSONObject tJson = (JSONObject) resultData.get(i);
					Map<String, Object> t = new HashMap<>();
					// Same six fields as queryProducts, but no header_id or header_name is added,
					// so these maps cannot be read as rows of the product section.
					t.put(RemoteDataKeys.ID, tJson.getString(RemoteDataKeys.ID));
					t.put(RemoteDataKeys.NO, tJson.getString(RemoteDataKeys.NO));
					t.put(RemoteDataKeys.NAME, tJson.getString(RemoteDataKeys.NAME));
					t.put(RemoteDataKeys.THUMBNAIL, tJson.getString(RemoteDataKeys.THUMBNAIL));
					t.put(RemoteDataKeys.IMAGE, tJson.getString(RemoteDataKeys.IMAGE));
					t.put(RemoteDataKeys.DESCRIBE, tJson.getString(RemoteDataKeys.DESCRIBE));
					metaDataList.add(t);
				}
				return metaDataList;
			}else {//无返回信息
				return null;
			}
		}else {//读取无反馈信息
			return null;
		}
	}
}
