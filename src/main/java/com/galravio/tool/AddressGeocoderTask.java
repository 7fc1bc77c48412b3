/*
 * Geocodes an address or a point through the Baidu geocoder on a plain background thread and
 * returns the outcome to a GeocoderImpl through a Handler. Successful results go into a
 * per-instance cache of soft references. GetAddress looks in the cache first under the coordinate
 * key and then under the address key. On a miss it starts the request and returns null at once;
 * the Handler later stores the bean under both keys and invokes the callback. A failed request
 * reaches the callback as null and is not cached.
 */
package com.galravio.tool;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.galravio.model.SouceModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddressGeocoderTask {

	String url;
	GeocoderType geocoderType;
	GeoPoint geopoint;
	String address;
	/**
	 * Maps a coordinate key or an address string to a bean; soft references let the garbage
	 * collector clear entries when memory runs short.
	 */
	private Map<String, SoftReference<GeocoderBean>> addressCache = new HashMap<String, SoftReference<GeocoderBean>>();

	public AddressGeocoderTask(GeocoderType geocoderType, GeoPoint geopoint, String address) {
		super();
		this.geocoderType = geocoderType;
		this.geopoint = geopoint;
		this.address = address;
		if (geocoderType == GeocoderType.AddressGeocoder) {
			url = String.format("http://api.map.baidu.com/geocoder?address=%s&output=json&key=%s", Uri.encode(address),
					SouceModel.apikey);
		} else {
			url = String.format("http://api.map.baidu.com/geocoder?location=%s,%s&output=json&key=%s",
					geopoint.getLatitudeE6() / 1E6, geopoint.getLongitudeE6() / 1E6, SouceModel.apikey);
		}
	}

	public interface GeocoderImpl {
		/**
		 * 地理编码结果回调
		 * 
		 * @param geocoderBean
		 */
		public void GetGeoCoderBack(GeocoderBean geocoderBean);
	}

	public enum GeocoderType {
		AddressGeocoder, LocationGeocoder;
	}

	/**
	 * Returns a cached bean directly without calling the callback, or returns null after starting
	 * a request whose result arrives only through the callback.
	 */
	public GeocoderBean GetAddress(final GeocoderImpl geocoderImpl) {
		DEBug.i("GetAddress软用", "................" + addressCache.size());
		if (geopoint != null) {
			// The key joins latitude and longitude with no separator; for example 39.915 and
			// 116.404 give "39.915116.404".
			String addStr = geopoint.getLatitudeE6() / 1E6 + "" + geopoint.getLongitudeE6() / 1E6;
			DEBug.i("GetAddress软用", "................" + addStr);
			if (addressCache.containsKey(addStr)) {
				SoftReference<GeocoderBean> softBean = addressCache.get(addStr);
				if (softBean != null) {
					// The referent may already have been cleared, in which case this returns null
					// without starting a request.
					return softBean.get();
				}
			}
		}
		if (address != null && addressCache.containsKey(address)) {
			SoftReference<GeocoderBean> softBean = addressCache.get(address);
			if (softBean != null) {
				return softBean.get();
			}
		}
		// A Handler built without a Looper binds to the calling thread's Looper, so GetAddress
		// must run on a thread that has one, and the callback runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (geocoderImpl != null) {
					if (msg.obj != null) {
						GeocoderBean gb = (GeocoderBean) msg.obj;
						SoftReference<GeocoderBean> softBean = new SoftReference<GeocoderBean>(gb);
						if (geopoint != null) {
							// Both keys share one SoftReference, so once it is cleared both
							// lookups yield null.
							addressCache.put(geopoint.getLatitudeE6() / 1E6 + "" + geopoint.getLongitudeE6() / 1E6,
									softBean);
						}
						if (address != null) {
							addressCache.put(address, softBean);
						}
						geocoderImpl.GetGeoCoderBack(gb);
					} else {
						geocoderImpl.GetGeoCoderBack(null);
					}
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					HttpGet httpRequest = new HttpGet(url);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						JSONObject jsonObject = new JSONObject(strResult);
						Log.e("AddressGeocoderAsyncTask", "..." + strResult);
						if (jsonObject.get("status") != null && jsonObject.get("status").equals("OK")) {
							JSONObject resultJSON = jsonObject.getJSONObject("result");
							if (geocoderType == GeocoderType.AddressGeocoder) { // 地址转坐标
								String latitude = resultJSON.get("lat").toString();
								String longitude = resultJSON.get("lng").toString();
								if (handler != null)
									handler.sendMessage(handler.obtainMessage(0, new GeocoderBean(Double
											.parseDouble(latitude), Double.parseDouble(longitude))));
							} else { // 坐标转地址
								String address = resultJSON.getString("formatted_address").toString();
								String business = resultJSON.getString("business").toString();
								if (handler != null)
									handler.sendMessage(handler.obtainMessage(0, new GeocoderBean(address, business)));
								DEBug.e("AddressGeocoderAsyncTask", address + "..." + business);
							}
						} else {
							 // A message without obj is the failure signal that handleMessage
							 // passes on as a null callback.
							 handler.sendMessage(handler.obtainMessage(0));
						}
					} else {
						DEBug.i("Weather", "请求错误!");
						 handler.sendMessage(handler.obtainMessage(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
					 handler.sendMessage(handler.obtainMessage(0));
				}
				super.run();
			}
		}.start();
		return null;
	}
}
