/*
 * A multipart form request whose reply body is parsed into a JSONObject. The constructor hands the
 * URL, listeners, text fields and files to FormRequest, and Volley later passes the raw response
 * to parseNetworkResponse.
 */
package com.dortetix.read.protocol;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectFormRequest extends FormRequest<JSONObject>{

    public JsonObjectFormRequest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Map<String, String> textparams, FormFile[] formfiles) {
        super(url, listener, errorListener, textparams, formfiles);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the response headers, or Volley's
            // fallback when none is named, and then parses them. An unknown charset or malformed
            // JSON becomes a ParseError for the error listener rather than a thrown exception.
            String jsonString =
                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
