/*
 * Opens a connection to each URL given to the constructor and prints every response header, one
 * line per value. A URL that fails prints its stack trace, and the loop goes on to the next one.
 */
package com.solbetor.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求每个网址并打印其返回的全部响应头(用于查看注册返回的cookie)
 */
public class ShowHttpHeaders {

	private ArrayList<String> websites;

	public ShowHttpHeaders(ArrayList<String> websites) {
		this.websites = websites;
	}

	public void getHeaders() {
		for (String website : websites) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(website).openConnection();
				// getHeaderFields connects implicitly, so this line sends the request; a failing
				// connection throws IOException here.
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					for (String value : header.getValue()) {
						// 状态行的键为null，只打印其值
						System.out.println(header.getKey() == null ? value : header.getKey() + ": " + value);
					}
				}
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
