/*
 * Fills an AppVersion from update XML by walking the pull-parser events and copying the text of
 * known tags.
 */
package com.solbetor.appdata.utils;

import android.util.Xml;

import com.solbetor.client.updata.AppVersion;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的更新信息 updata.xml：
 * &lt;info&gt;&lt;versionCode/&gt;&lt;apkUrl/&gt;&lt;description/&gt;&lt;/info&gt;
 */
public class UpdataInfoUtils {

	public static AppVersion getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		AppVersion info = new AppVersion();
		int type = parser.getEventType();
		// Tags match by name at any depth and others are skipped. A repeated tag overwrites the
		// earlier value, and a missing tag leaves its field null.
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("versionCode".equals(name)) {
					// nextText() leaves the parser on the end tag, so the next() below continues
					// after the element.
					info.setVersionCode(parser.nextText());
				} else if ("apkUrl".equals(name)) {
					info.setApkUrl(parser.nextText());
				} else if ("description".equals(name)) {
					info.setDescription(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
