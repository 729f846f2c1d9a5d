/*
 * Adds HTTP Basic authentication to outgoing Spring RestTemplate requests. getInstance lazily
 * builds one interceptor that holds the service user and password from ConstantesServicios. On
 * each request, intercept stores that request's headers in a field, and setAuthorizationHeader
 * appends the encoded credentials to them. The request then continues down the execution chain.
 */
package co.gov.quaretor.sipsa.service.client.interceptor;

import android.util.Log;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.support.Base64;

import co.gov.quaretor.sipsa.service.ConstantesServicios;

/**
 * Interceptor de Spring RestClient
 * 
 * 
 */
public class AuthInterceptor implements ClientHttpRequestInterceptor {

	/**
	 * Created on the first getInstance call and reused afterwards, so every request gets the same
	 * credential pair.
	 */
	private static AuthInterceptor instance;

	private final String TAG = "AuthInterceptor";
	private final String SEPARATOR = ":";

	private String username;
	private String password;
	private HttpHeaders headers;

	private AuthInterceptor(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Devuelve el ClientHttpRequestInterceptor
	 * 
	 * @return {@link AuthInterceptor}
	 */
	public static AuthInterceptor getInstance() {

		if (instance == null) {
			instance = new AuthInterceptor(
					ConstantesServicios.USER,
					ConstantesServicios.PASSWORD
			);
		}
		return instance;
	}

	/**
	 * Agrega la autenticacion http al header
	 * 
	 */
	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] data,
			ClientHttpRequestExecution execution) throws IOException {

		// add to the original request's header the authorization to be used
		// each and every time we call our services.
		Log.d(TAG, "Adding header");
		headers = request.getHeaders();
		setAuthorizationHeader(username, password);
		return execution.execute(request, data);
	}

	private void setAuthorizationHeader(String username, String password) {

		String basicAuthKey = "Basic ";
		String combinedCredentials = username + SEPARATOR + password;
		// For user u and password p, this Base64-encodes the bytes of "u:p" and then prefixes
		// "Basic " to give the header value.
		String encodedCredentials = Base64.encodeBytes(combinedCredentials
				.getBytes());
		encodedCredentials = basicAuthKey + encodedCredentials;
		// add appends instead of replacing, so a request that already carried an Authorization
		// header ends up with two values.
		headers.add("Authorization", encodedCredentials);
	}
}
