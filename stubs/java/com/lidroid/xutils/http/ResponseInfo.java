// Stand-in for xUtils' ResponseInfo: carries the answer body in the public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
