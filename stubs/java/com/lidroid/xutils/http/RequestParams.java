// Stand-in for xUtils' RequestParams: ordered form fields for a POST body; a name may repeat
// (as "cat_id[]" does) and a field with a null value is left out.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private final StringBuilder body = new StringBuilder();

	public void addBodyParameter(String name, String value) {
		if (value == null) {
			return;
		}
		try {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The fields as an application/x-www-form-urlencoded body (UTF-8). */
	public String toFormBody() {
		return body.toString();
	}
}
