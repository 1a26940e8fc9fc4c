/*
 * Sends a multipart POST through Volley, built from text fields and file paths collected by
 * addPart. When Volley asks for the body, the parts are sorted so every text field comes before
 * every file. They are then written through a SimpleMultipartEntity into a byte array. Parts must
 * be added before the queue reads the body. The listener always receives the fixed string
 * "Uploaded", whatever the server sent back.
 */
package com.lorretor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.lorretor.android.network.MultipartObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultipartRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    private SimpleMultipartEntity entity = new SimpleMultipartEntity();

    private ArrayList<MultipartObject> mData = new ArrayList<MultipartObject>();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener) {
        super(Method.POST, url, errorListener);

        mListener = listener;
    }

    private void buildMultipartEntity() {
        // Collections.sort is stable and the comparator returns 0 within a kind, so insertion
        // order survives inside each group; e.g. [file a, text b, file c] becomes [text b, file a,
        // file c].
        Collections.sort(mData, new MultipartObjectComparator());
        for (int x = 0; x < mData.size(); x++) {
            // True only for the final part in sorted order; with a single part it is true at x =
            // 0.
            boolean last = x == mData.size() - 1;
            MultipartObject obj = mData.get(x);

            if (!obj.isFile()) {
                entity.addPart(obj.getName(), obj.getValue(), last);
            } else {
                // For file parts the stored value is a path, turned into a File here.
                File file = new File(obj.getValue());
                entity.addPart(obj.getName(), file, last);
            }
        }
        // The parts are now in the entity; cleared so a retry's getBody does not add them again.
        mData.clear();
    }

    public void addPart(String key, String value) {
        addPart(key, value, false);
    }

    /**
     * Nothing is checked, so a repeated key is appended as a second part.
     */
    public void addPart(String key, String value, boolean isFile) {
        mData.add(new MultipartObject(key, value, isFile));
    }

    @Override
    public String getBodyContentType() {
        // The entity is created with the request, so this never dereferences null even before any
        // part is added.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buildMultipartEntity();

        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // The error is only logged, and whatever bytes were written before the failure are
            // still returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The response data is ignored; success always carries "Uploaded" and the cache entry
        // already attached to the request.
        return Response.success("Uploaded", getCacheEntry());
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    /**
     * Puts non-file parts before file parts and treats two parts of the same kind as equal.
     */
    public class MultipartObjectComparator implements Comparator<MultipartObject> {
        public int compare(MultipartObject o1, MultipartObject o2) {
            if (!o1.isFile() && o2.isFile()) {
                return -1;
            } else if (o1.isFile() && !o2.isFile()) {
                return 1;
            }

            return 0;
        }
    }
}
