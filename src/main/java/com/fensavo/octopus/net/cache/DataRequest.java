/*
 * Mutable record of one request. The caller sets callback, url, params and the default value, and
 * the worker thread fills dataStatus and mValue before the callback reads them.
 */
package com.fensavo.octopus.net.cache;

import java.util.List;

import org.apache.http.NameValuePair;

public class DataRequest {
    public DataRequestManager.DataCallback callback;
    public int dataStatus;
    public String mDefValue;
    public String mValue;
    public List<NameValuePair> params;
    public String url;

    public DataRequest(DataRequestManager.DataCallback callback, String url, List<NameValuePair> params, String defValue) {
        this.callback = callback;
        this.url = url;
        this.params = params;
        this.mDefValue = defValue;
    }
}
