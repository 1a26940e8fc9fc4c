package com.lorretor.android.fastparser;

import com.alibaba.fastjson.JSON;
import com.lorretor.android.network.RequestResponse;

/**
 * Response that parses the JSON string with FastJSON once and keeps the result; the path to the
 * data is empty.
 *
 * @param <E> The object that the data should be represented as
 */
public class FastJSONPreprocessor<E> implements RequestResponse<E> {

    E mResponse;

    public FastJSONPreprocessor() {

    }

    @Override
    public RequestResponse process(String jsonData) {
        // Parsing happens only on the first call; later calls keep the first result even if given
        // different text.
        if(mResponse == null) {
            // The unchecked cast relies on E matching what JSON.parse returns for this input, such
            // as JSONObject or JSONArray.
            mResponse = (E) JSON.parse(jsonData);
        }
        return this;
    }

    @Override
    public E getData() {
        return mResponse;
    }

    @Override
    public String[] pathToData() {
        // An empty path means the parsed root is itself the data.
        return new String[]{};
    }

}
