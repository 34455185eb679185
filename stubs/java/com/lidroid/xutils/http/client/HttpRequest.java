/* Stand-in for xUtils' HttpRequest: only the method names the app uses. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET
	}
}
