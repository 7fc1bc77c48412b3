/*
 * Runs one request to the Baidu geocoder in the background, turning either an address into
 * coordinates or a point into an address, and gives the outcome to a GeocoderImpl on the UI
 * thread. The constructor fixes the request URL and doInBackground fetches and parses the JSON
 * reply. A successful bean reaches the callback through onProgressUpdate, and onPostExecute
 * reports null whenever the run did not end in "ok".
 */
package com.galravio.tool;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.galravio.model.SouceModel;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AddressGeocoderAsyncTask extends AsyncTask<String, GeocoderBean, String> {
	String url;
	GeocoderImpl geocoderImpl;
	GeocoderType geocoderType;

	public AddressGeocoderAsyncTask(GeocoderType geocoderType, GeoPoint geopoint, String address,
			GeocoderImpl geocoderImpl) {
		super();
		this.geocoderType = geocoderType;
		this.geocoderImpl = geocoderImpl;
		if (geocoderType == GeocoderType.AddressGeocoder) {
			url = String.format("http://api.map.baidu.com/geocoder?address=%s&output=json&key=%s", Uri.encode(address),
					SouceModel.apikey);
		} else {
			// GeoPoint stores microdegrees, so dividing by 1E6 gives decimal degrees; for example
			// 39915000 becomes 39.915 in the query.
			url = String.format("http://api.map.baidu.com/geocoder?location=%s,%s&output=json&key=%s",
					geopoint.getLatitudeE6() / 1E6, geopoint.getLongitudeE6() / 1E6, SouceModel.apikey);
		}
		Log.e("AddressGeocoderAsyncTask", "..." + url);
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

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// A status other than 200, a reply whose status is not "OK", or any thrown exception
			// ends in "no", which onPostExecute turns into a null callback.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = new JSONObject(strResult);
				Log.e("AddressGeocoderAsyncTask", "..." + strResult);
				if (jsonObject.get("status") != null && jsonObject.get("status").equals("OK")) {
					JSONObject resultJSON = jsonObject.getJSONObject("result");
					if (geocoderType == GeocoderType.AddressGeocoder) { // 地址转坐标
						String latitude = resultJSON.get("lat").toString();
						String longitude = resultJSON.get("lng").toString();
						GeocoderBean geocoderBean = new GeocoderBean(Double.parseDouble(latitude),
								Double.parseDouble(longitude));
						// publishProgress hands the bean to onProgressUpdate on the UI thread
						// while this method is still running.
						publishProgress(geocoderBean);
					} else { // 坐标转地址
						String address = resultJSON.getString("formatted_address").toString();
						String business = resultJSON.getString("business").toString();
						GeocoderBean geocoderBean = new GeocoderBean(address, business);
						publishProgress(geocoderBean);
						Log.e("AddressGeocoderAsyncTask", address + "..." + business);
					}
				} else {
					return "no";
				}
			} else {
				Log.i("Weather", "请求错误!");
				return "no";
			}
			result = "ok";
		} catch (Exception e) {
			e.printStackTrace();
			result = "no";
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(GeocoderBean... values) {
		// Only the first value is read; each successful branch publishes a single bean.
		GeocoderBean geocoderBean = values[0];
		if (geocoderImpl != null) {
			geocoderImpl.GetGeoCoderBack(geocoderBean);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		// Together with onProgressUpdate, this gives the caller either a bean on success or null
		// on failure.
		if (!result.equals("ok")) {
			if (geocoderImpl != null) {
				geocoderImpl.GetGeoCoderBack(null);
			}
		}
		super.onPostExecute(result);
	}
}
