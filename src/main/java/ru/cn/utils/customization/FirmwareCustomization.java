/*
 * Reads per-application feature switches from an XML file in /etc and lets them override the
 * answers inherited from NoRestriction. The constructor opens the file and parse() walks it from
 * the <apps> root, handing each <app> element to readApp, which takes its <feature
 * name="...">true|false</feature> children only when the package attribute equals this
 * application's package. When the file is missing the map stays empty and every query falls back
 * to the parent. An XML error stops parsing but keeps the features already read.
 */
package ru.cn.utils.customization;

import android.content.Context;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirmwareCustomization extends NoRestriction {
	private final String packageName;
	private final Map<String, Boolean> features;

	FirmwareCustomization(Context context) {
		packageName = context.getPackageName();
		features = new HashMap<>();

		InputStream is = getInputStream();
		if (is != null) {
			parse(is);
		}
	}

	@Override
	public boolean allows(String feature) {
		// containsKey is checked first because get alone returns null for unknown features, which
		// would fail when unboxed to boolean.
		if (features.containsKey(feature)) return features.get(feature);

		return super.allows(feature);
	}

	private InputStream getInputStream() {
		try {
			return new FileInputStream("/etc/dorvolio_config.xml");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private void parse(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new InputStreamReader(is));
			parser.nextTag();

			// A root element other than <apps> throws here, is caught below and leaves no
			// features.
			parser.require(XmlPullParser.START_TAG, null, "apps");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();
				// Any start tag named app, at any depth, is offered to readApp.
				if (name.equals("app")) {
					readApp(parser);
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves to the next tag and requires it to be a <feature> start tag; any other tag throws and
	 * ends the whole parse. After trimming, only the exact texts "true" and "false" are stored, so
	 * "yes" or "1" leaves the feature to the parent class.
	 */
	private void parseFeature(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "feature");
		String name = parser.getAttributeValue(null, "name");
		if (name == null) return;

		String value = parser.nextText();
		if (value == null) return;

		value = value.trim();
		if ("true".equals(value)) {
			features.put(name, true);
		} else if ("false".equals(value)) {
			features.put(name, false);
		}

		if (parser.getEventType() == XmlPullParser.TEXT) parser.nextTag();
	}

	private void readApp(XmlPullParser parser) throws IOException, XmlPullParserException {
		String pkg = parser.getAttributeValue(null, "package");
		// Elements for other packages are skipped; their feature children are then passed over by
		// parse(), which acts only on tags named app.
		if (!packageName.equals(pkg)) return;

		// Each pass hands control to parseFeature, which consumes one feature element.
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			if ("app".equals(tagName) && parser.getEventType() == XmlPullParser.END_TAG) {
				break;
			} else {
				parseFeature(parser);
			}
		}
	}
}
