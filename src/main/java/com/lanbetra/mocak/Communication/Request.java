package com.lanbetra.mocak.Communication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API call for AsyncConnection. method 1 is a GET, method 0 a POST that sends the params
 * form-encoded. type is the cache lifetime type of CacheDatabase (1: an hour, 2: five hours,
 * 3: a day, any other: not kept), used only when cache is set.
 */
public class Request {

    private String url;
    private int type;
    private int method;
    private boolean cache;
    private Map<String, String> params = new LinkedHashMap<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }
}
