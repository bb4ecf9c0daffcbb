package com.fensavo.octopus.net.cache;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Shared between worker and main threads. The worker sets dataStatus and mValue before the
 * callback is posted.
 */
public class DataRequest {
    public DataRequestManager.DataCallback callback;
    public int dataStatus;
    public String mDefValue;
    public String mValue;
    public List<NameValuePair> params;
    public String url;

    public DataRequest(DataRequestManager.DataCallback dataCallback, String str, List<NameValuePair> list, String str2) {
        this.callback = dataCallback;
        this.url = str;
        this.params = list;
        this.mDefValue = str2;
    }
}
