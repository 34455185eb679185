/* Stand-in for xUtils' HttpException: the reason a request failed. */
package com.lidroid.xutils.exception;

import java.io.IOException;

public class HttpException extends IOException {
	public HttpException(String message) {
		super(message);
	}
}
