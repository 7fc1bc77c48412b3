/*
 * Fetches the current weather for one coordinate pair with a blocking HTTP GET and parses the XML
 * reply with a SAX parser that XmlHandler drives. getWeather formats the coordinates into the
 * request and rejects any reply other than 200. It returns the first WeatherBean the handler
 * collected and returns null on any failure.
 */
package com.galravio.weather;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * 按经纬度获取当前天气（XML，由 XmlHandler 解析）
 */
public class Weather {
	/**
	 * 天气接口地址，返回 <current_conditions> 下带 data 属性的 condition、temp_c 等元素。
	 */
	static final String WEATHER_URL = "http://127.0.0.1/weather?location=%.6f,%.6f";

	private double latitude;
	private double longitude;

	public Weather(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * 阻塞获取，失败返回 null
	 */
	public WeatherBean getWeather() {
		HttpURLConnection conn = null;
		try {
			// Locale.US keeps a decimal point in %.6f even when the default locale writes decimals
			// with a comma. Six decimals means 22.5 becomes 22.500000.
			URL url = new URL(String.format(Locale.US, WEATHER_URL, latitude,
					longitude));
			conn = (HttpURLConnection) url.openConnection();
			// Connecting and each read are limited to 10000 ms. The call blocks the calling thread
			// until a reply arrives or one of these limits is hit.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				XmlHandler handler = new XmlHandler();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.newSAXParser().parse(new InputSource(in), handler);
				List<WeatherBean> list = handler.getWeatherList();
				// An empty list means no weather element was parsed, and this is reported as null,
				// the same as a failure.
				return list.isEmpty() ? null : list.get(0);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			// The connection is released on every path, including the early null return for a
			// non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
