/*
 * Lets the ORM store an ArrayList in one text column. Java object serialization turns the list
 * into bytes, which are kept as Base64 text, and reading reverses both steps. Failures are logged
 * and replaced by a fallback value instead of being thrown.
 */
package com.jallafen.android.common.database;

import android.util.Base64;
import android.util.Log;

import com.activeandroid.serializer.TypeSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class ListSerializer extends TypeSerializer
{
    private static String TAG = "ListSerializer";

    enum ParseStates
    {
        PARSING,
        ESCAPED
    }


    @Override
    public Class<?> getDeserializedType()
    {
        return ArrayList.class;
    }

    @Override
    public Class<?> getSerializedType()
    {
        return String.class;
    }

    @Override
    public String serialize(Object data)
    {
        String theList = "";
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(data);
            os.close();
            // deserialize decodes with the same Base64 flag, so the text written here reads back
            // as the same bytes.
            theList = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            Log.e(TAG, "" + e.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(e));
        }
        // After a failure this is still the empty string.
        return theList;
    }

    @SuppressWarnings("unchecked")
	@Override
    public ArrayList<String> deserialize(Object data)
    {
        ArrayList<String> theList = new ArrayList<String>();
        try
        {
        	byte[] b = Base64.decode(((String) data).getBytes(), Base64.DEFAULT);
        	ByteArrayInputStream bi = new ByteArrayInputStream(b);
        	ObjectInputStream si = new ObjectInputStream(bi);
        	// The cast is unchecked, so element types are not verified here. A null column value
        	// fails at getBytes and falls through to the empty list.
        	theList = (ArrayList<String>) si.readObject();
        }
        catch (Exception e)
        {
            Log.e(TAG, "" + e.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(e));
        }
        return theList;
    }
}
