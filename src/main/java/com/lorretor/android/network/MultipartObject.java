/*
 * Holds one immutable name and value part of a multipart request, with a flag that marks file
 * parts; Request keeps these in its file list.
 */
package com.lorretor.android.network;

public class MultipartObject {

    
    private String mName;
    private String mValue;
    private boolean mIsFile;
    
    private MultipartObject(){mIsFile = false;}
    
    public MultipartObject(String name, String value, boolean isFile){
        mName = name;
        mValue = value;
        mIsFile = isFile;
    }
    
    public String getName(){
        return mName;
    }
    
    public String getValue(){
        return mValue;
    }
    
    public boolean isFile(){
        return mIsFile;
    }
}
