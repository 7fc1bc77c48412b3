/*
 * Parses weather XML with SAX and collects the current conditions. Each current_conditions start
 * tag opens a new WeatherBean. Child tags copy their data attribute into the matching field. The
 * end tag appends that bean to the list. Tags match regardless of case, using qName when localName
 * is empty.
 */
package com.galravio.weather;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {
	private WeatherBean wb;
	/**
	 * True between the start and end of current_conditions, so tags outside it are ignored.
	 */
	private boolean inForcast = false;
	private List<WeatherBean> weatherList = new ArrayList<WeatherBean>();

	public List<WeatherBean> getWeatherList() {
		return weatherList;
	}

	/**
	 * Results go into whatever list is set here, so set it before parsing.
	 */
	public void setWeatherList(List<WeatherBean> weatherList) {
		this.weatherList = weatherList;
	}

	public XmlHandler() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String currentTag;
		if (localName.length() != 0) {
			currentTag = localName;
		} else {
			currentTag = qName;
		}
		currentTag = currentTag.toLowerCase();

		if (currentTag.equals("current_conditions")) {
			inForcast = true;
			wb = new WeatherBean();
		}
		if (inForcast) {
			String data = attributes.getValue("data");
			// The opening tag itself has no reading, and unknown tags are skipped. A missing data
			// attribute stores null.
			if (currentTag == null
					|| "current_conditions".equals(currentTag)) {
			} else if ("condition".equals(currentTag)) {
				wb.weather = data;
			} else if ("temp_c".equals(currentTag)) {
				wb.tem = data;
			} else if ("humidity".equals(currentTag)) {
				wb.humidity = data;
			} else if ("icon".equals(currentTag)) {
				wb.icon = data;
			} else if ("wind_condition".equals(currentTag)) {
				wb.wind_condition = data;
			}

		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String currentTag;
		if (localName.length() != 0) {
			currentTag = localName;
		} else {
			currentTag = qName;
		}
		currentTag = currentTag.toLowerCase();
		if (currentTag.equals("current_conditions")) {
			inForcast = false;
			weatherList.add(wb);
		}
	}

}
