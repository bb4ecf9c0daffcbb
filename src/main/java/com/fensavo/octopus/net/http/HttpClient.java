package com.fensavo.octopus.net.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求；按JVM的代理设置（http.proxyHost/http.proxyPort）连接
 */
public class HttpClient {

	private static HttpClient instance = null;
	private final CloseableHttpClient client = HttpClients.custom().useSystemProperties()
			.setConnectionManager(connectionManager()).build();

	private HttpClient() {
	}

	/**
	 * Plain http only: Apache's TLS socket factory needs its own AllowAllHostnameVerifier, which the
	 * platform's older org.apache.http classes shadow. Five connections a host, as the system
	 * properties' default gives.
	 */
	private static PoolingHttpClientConnectionManager connectionManager() {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		manager.setDefaultMaxPerRoute(5);
		manager.setMaxTotal(10);
		return manager;
	}

	public static HttpClient getInstance() {
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}

	/**
	 * 以UTF-8表单提交params（可为null），返回响应内容，失败返回null
	 */
	public byte[] executePost(String url, List<NameValuePair> params)
			throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		return execute(post);
	}

	/**
	 * 返回响应内容，失败返回null
	 */
	public byte[] executeGet(String url) {
		return execute(new HttpGet(url));
	}

	private byte[] execute(HttpUriRequest request) {
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}
				return EntityUtils.toByteArray(response.getEntity());
			} finally {
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public HttpGet newHttpGet(String url) {
		return new HttpGet(url);
	}

	/**
	 * 执行请求，返回未读取的响应，由调用者读完内容
	 */
	public HttpResponse getHttpResponse(HttpGet get) throws IOException {
		return client.execute(get);
	}
}
