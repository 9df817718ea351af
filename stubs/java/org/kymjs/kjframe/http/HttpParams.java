// Stand-in for KJFrame's HttpParams (org.kymjs.kjframe.http.HttpParams): the text parameters,
// files, headers and raw JSON body of one KJHttp request.
package org.kymjs.kjframe.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    // a key may repeat (several "picture" files)
    private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String jsonParams;

    /** A null value leaves the parameter out. */
    public void put(String key, String value) {
        if (value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, int value) {
        urlParams.put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        fileParams.add(new AbstractMap.SimpleEntry<String, File>(key, file));
    }

    public void putHeaders(String key, String value) {
        headers.put(key, value);
    }

    /** The text given here is sent unchanged as the body of KJHttp.jsonPost. */
    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public List<Map.Entry<String, File>> getFileParams() {
        return fileParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
