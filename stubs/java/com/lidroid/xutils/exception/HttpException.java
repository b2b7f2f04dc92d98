// Stand-in for xUtils' HttpException: a failed request (no connection, or a non-2xx status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}

	public HttpException(int status, String reason) {
		super(status + " " + reason);
	}
}
