package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The stand-in server's seller data (stubs/host/resources/sellers.json), keyed by mobile. */
public class Sellers {
	private final JSONArray all;

	public Sellers(InputStream in) throws IOException {
		all = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The seller with this mobile, or null. */
	public synchronized JSONObject find(String mobile) {
		for (int i = 0; i < all.size(); i++) {
			JSONObject seller = all.getJSONObject(i);
			if (seller.getString("seller_mobile").equals(mobile)) {
				return seller;
			}
		}
		return null;
	}

	/** The seller with this seller_id, or null. */
	public synchronized JSONObject findById(String sellerId) {
		for (int i = 0; i < all.size(); i++) {
			JSONObject seller = all.getJSONObject(i);
			if (seller.getString("seller_id").equals(sellerId)) {
				return seller;
			}
		}
		return null;
	}

	/** The seller's fields as the service sends them: all but the password. */
	public synchronized JSONObject publicFields(JSONObject seller) {
		JSONObject out = new JSONObject(true);
		out.putAll(seller);
		out.remove("password");
		return out;
	}

	public synchronized void setPassword(JSONObject seller, String password) {
		seller.put("password", password);
	}
}
