/*
 * Adapts a library Request to Volley's StringRequest, taking headers, form parameters, content
 * type and body from it. A multipart entity is built in the constructor, and only when the file
 * list has more than one entry or holds a single file. When present, that entity decides both body
 * and content type. Parsing hands response headers to interested callbacks and runs the request's
 * preprocessor. Delivering either a response or an error calls cleanup once and drops the
 * reference.
 */
package com.lorretor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretor.android.network.MultipartObject;
import com.lorretor.android.network.Request;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.network.ResponseHeadersHandler;
import com.lorretor.android.network.SetHeaders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequest extends StringRequest {
    Request mRequest;
    private SimpleMultipartEntity entity;

    public VolleyRequest(int transactionType, String URL,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener, Request request) {
        super(transactionType, URL, listener, errorListener);
        mRequest = request;

        // Built at construction, so the file list must be complete before the request is created.
        buildMultipartEntity();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = mRequest.getHeaders();
        // Volley never receives null headers; a missing map becomes an empty one.
        return headers == null ? new HashMap<String, String>() : headers;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley's base getBody form-encodes these parameters, which is what the super.getBody
        // fallbacks below produce.
        return mRequest.getRequestParams();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Callbacks that implement ResponseHeadersHandler see the raw headers before the body is
        // decoded.
        if (mRequest.getCallback() instanceof ResponseHeadersHandler) {
            ((ResponseHeadersHandler)mRequest.getCallback()).onHeadersAvailable(response.headers);
        }

        @SuppressWarnings("unchecked")
        Response<String> parsed = super.parseNetworkResponse(response);
        // The preprocessor processes the decoded string here, while the parsed result itself is
        // returned unchanged for delivery.
        RequestResponse rr = mRequest.getPreproccesor(parsed.result);
        if (rr instanceof SetHeaders)
        ((SetHeaders)rr).setHeaders(new HashMap<String, String>(response.headers));
        rr.process(parsed.result);

        return parsed;
    }

    @Override
    public String getBodyContentType() {
        // Priority: the multipart entity, then an explicit content type on the request, then
        // StringRequest's default.
        if (entity != null) {
            return entity.getContentType().getValue();
        } else if (mRequest.getContentType() != null) {
            return mRequest.getContentType();
        }

        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            if (entity == null) {
                // Without an entity, a raw body string is sent as UTF-8; if there is none, the
                // form-encoded parameters are sent.
                return mRequest.getBody() == null ? super.getBody() : mRequest.getBody().getBytes("utf-8");
            }

            entity.writeTo(bos);
        } catch (Exception e) {
            return super.getBody();
        }

        return bos.toByteArray();
    }

    private void buildMultipartEntity() {
        ArrayList<MultipartObject> data = mRequest.getFileList();

        if (shouldBuild(data)) {
            entity = new SimpleMultipartEntity();
            // Sorts the list returned by getFileList in place, putting text fields before files.
            Collections.sort(data, new MultipartObjectComparator());
            for (int x = 0; x < data.size(); x++) {
                boolean last = x == data.size() - 1;
                MultipartObject obj = data.get(x);

                if (! obj.isFile()) {
                    entity.addPart(obj.getName(), obj.getValue(), last);
                } else {
                    File file = new File(obj.getValue());
                    entity.addPart(obj.getName(), file, last);
                }
            }
        }
    }

    protected boolean shouldBuild(ArrayList<MultipartObject> data) {
        // && binds tighter than ||, so a single text field alone is not multipart; one file gives
        // true, and two text fields give true.
        return data != null && (data.size() > 1 || data.size() == 1
                && data.get(0).isFile());
    }

    @Override
    protected void deliverResponse(String response) {
        super.deliverResponse(response);

        // The null check keeps cleanup to a single call even if both delivery paths run.
        if (mRequest!=null) {
            mRequest.cleanup();
            mRequest = null;
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);

        if (mRequest!=null) {
            mRequest.cleanup();
            mRequest = null;
        }
    }

    /**
     * Puts non-file parts before file parts and treats two parts of the same kind as equal.
     */
    public class MultipartObjectComparator implements Comparator<MultipartObject> {
        public int compare(MultipartObject o1, MultipartObject o2) {
            if (! o1.isFile() && o2.isFile()) {
                return -1;
            } else if (o1.isFile() && ! o2.isFile()) {
                return 1;
            }

            return 0;
        }
    }
}
