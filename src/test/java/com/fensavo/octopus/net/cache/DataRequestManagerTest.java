/*
 * Checks the status codes that DataRequestManager.loadData passes to its callback, using a live
 * server. load hands over a callback that stores the status and value, then polls until the status
 * leaves its -1 start. A data answer gives 3 with the JSON body, a refusal gives 2 with the
 * server's message, and an unknown endpoint gives 1. JUnit builds a new instance for each test, so
 * every test starts from -1.
 */
package com.fensavo.octopus.net.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.TestHost;
import com.fensavo.octopus.net.bean.GetConstInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRequestManagerTest {

	/**
	 * -1 means the callback has not run yet. Any status it delivers ends the wait in load.
	 */
	private int status = -1;
	private String value;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	private void load(String url, List<NameValuePair> params) throws InterruptedException {
		DataRequestManager.getInstance().loadData(new DataRequestManager.DataCallback() {
			public void dataCallback(boolean top, int s, String v, String u, List<NameValuePair> p, String def) {
				value = v;
				status = s;
			}

			public void preExecute(String u, List<NameValuePair> p, String def) {
			}
		}, url, params);
		// Blocks until dataCallback has run. preExecute is left empty because nothing is checked
		// before the request.
		TestHost.waitFor(() -> status != -1);
	}

	@Test
	public void answerGivesStatus3WithDatas() throws Exception {
		load("http://app.service.example:8080/appBridge/android/getConstInfo.shtml", null);
		assertEquals(3, status);
		// Status 3's value is the raw body. It parses as GetConstInfo with a non-empty userLevel.
		assertFalse(JSON.parseObject(value, GetConstInfo.class).userLevel.isEmpty());
	}

	@Test
	public void refusalGivesStatus2WithMessage() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uname", "demo"));
		params.add(new BasicNameValuePair("upwd", "wrong"));
		params.add(new BasicNameValuePair("utime", "1"));
		load("http://app.service.example:8080/appBridge/android/login.shtml", params);
		assertEquals(2, status);
		assertEquals("用户名或密码错误", value);
	}

	@Test
	public void emptyBodyGivesStatus1() throws Exception {
		// The server has no such endpoint. An empty answer maps to status 1.
		load("http://app.service.example:8080/appBridge/android/noSuchEndpoint.shtml", null);
		assertEquals(1, status);
	}
}
