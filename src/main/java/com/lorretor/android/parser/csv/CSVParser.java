package com.lorretor.android.parser.csv;

import android.os.AsyncTask;

import com.lorretor.android.parser.ClassFieldMap;
import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the class to parse information from CSV.
 */
public class CSVParser<T> implements Parser<T, ArrayList<String>, InputStream> {
    // Stores information about which the delimiter to process the row with.
    // The default is a comma delimiter
    private String mDelimiter = ",";
    private Map<String, Integer> mColumnToFieldMap;

    public CSVParser() {

        // Do nothing
    }

    /**
     * Constructor for the CSVParser. This creates a instance of the object and sets the delimiter
     * to a custom delimiter.
     *
     * @param delimiter - The delimiter to use when reading the row.
     */
    public CSVParser(String delimiter) {
        setCustomDelimiter(delimiter);
    }

    /**
     * This sets the custom delimiter to be used on the next row being read.
     *
     * @param delimiter - The delimiter to be set.
     * @return This parser object.
     */
    CSVParser setCustomDelimiter(String delimiter) {
        // Does it exist?
        if (mDelimiter != null && delimiter != null) {

            // Set
            StringBuilder sb = new StringBuilder();
            // The delimiter is used as a regular expression in split, so metacharacters are
            // escaped; for example "|" becomes "\|".
            for (int i = 0; i < delimiter.length(); i++) {
                char c = delimiter.charAt(i);
                // Check for the control characters. If it's one, you have to escape it.
                if (c == '[' || c == '\\' || c == '^' || c == '$' || c == '.' || c == '|'
                        || c == '?' || c == '*' || c == '+' || c == '(' || c == ')') {
                    sb.append("\\");
                }
                sb.append(c);
            }

            mDelimiter = new String(sb.toString());
        }
        return this;
    }

    public CSVParser setColumnNumberToFieldNameMap(Map<String, Integer> columnToFieldMap) {
        mColumnToFieldMap = columnToFieldMap;
        return this;
    }

    /**
     * A shortcut for setting the column to field map.
     *
     * @param fields - The field names, in column order.
     * @return This parser object.
     */
    public CSVParser setColumnNumberToFieldNameMap(String... fields) {
        if (fields != null) {
            mColumnToFieldMap = new HashMap<String, Integer>(fields.length);
            for (int i = 0; i < fields.length; i++) {
                mColumnToFieldMap.put(fields[i], i);
            }
        }

        return this;
    }

    /**
     * This overriden parse method will parse a row from a CSV file. The row will add
     * all the cells to an ArrayList to be processed in this method.
     *
     * @param cls - The Class type of object that is being processed.
     * @param listRow - The row that contains the fields to be parsed, if necessary.
     */
    @Override
    public T parse(Class cls, ArrayList<String> listRow) {
        T obj = null;
        try {
            // If instantiation fails obj stays null and the call below throws
            // NullPointerException.
            obj = (T)cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {}
        parse(obj, listRow);
        return obj;
    }

    @Override
    public void parse(T obj, ArrayList<String> listRow) {

        // Grab the fields from the Class
        HashMap<String, FieldWrapper> fieldMap = ClassFieldMap.getFieldMap(obj.getClass());

        // Without a column map, columns are assigned in the order the fields are declared.
        Integer currentPosition = 0;
        Iterator keyIter=fieldMap.keySet().iterator();
        while(keyIter.hasNext()){
            FieldWrapper f = fieldMap.get(keyIter.next());

            if (mColumnToFieldMap != null) {
                currentPosition = mColumnToFieldMap.get(f.toField().getName());
                // With a column map, fields that are not listed are skipped.
                if (currentPosition == null) {
                    continue;
                }
            }

            f.setAccessible(true);
            // Grab the value from the list. A missing cell leaves the value empty.
            String value = "";
            try {
                // A short row leaves the value as an empty string, which most number constructors
                // reject, so that field is skipped.
                value = listRow.get(currentPosition);
            } catch (IndexOutOfBoundsException e) {

            }

            try {

                Class cls;
                Constructor c;

                // Primitives other than char are set through their wrapper's String constructor,
                // e.g. "int" becomes "Integer".
                if (f.getType().isPrimitive()) {
                    // Map the primitive to its wrapper class name
                    String name = f.getType().getName();
                    // Capitalises the first letter: "double" becomes "Double".
                    String wrapperName = name.replaceFirst("" + name.charAt(0),
                            new String("" + name.charAt(0)).toUpperCase());
                    if (wrapperName.equals("Int")) {
                        wrapperName = "Integer";
                    } else if (wrapperName.equals("Char")) {
                        wrapperName = "Character";
                        // Character has no String constructor: a char takes a one-character cell
                        if (value.length() == 1) {
                            f.set(obj, value.charAt(0));
                            currentPosition++;
                            continue;
                        }
                    }
                    cls = Class.forName("java.lang." + wrapperName);
                    c = cls.getConstructor(String.class);
                } else if (f.getType().getName().equals("java.util.Date")) {
                    DateFormat format = DateFormat.getInstance();
                    f.set(obj, format.parse(value));
                    // without a column map the next field takes the next column
                    currentPosition++;
                    continue;
                } else {
                    c = f.getType().getConstructor(String.class);
                }

                f.set(obj, c.newInstance(value));
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // The position is reset for the map lookup or advanced for the next sequential column.
            if (mColumnToFieldMap != null) {
                currentPosition = null;
            } else {
                currentPosition++;
            }
        }
    }

    @Override
    public <P extends Map> P parseMap(FieldWrapper field, ArrayList<String> rootObject) {
        return null;
    }

    /**
     * This will parse a table from a CSV file. The flow for this method is:
     *
     * 1) Skip the first row, then read each row from the CSV file into an ArrayList and parse it into an object.
     * 2) Stop at the first empty row and return the List.
     *
     * @param inputStream - The input file stream containing the data to be processed.
     * @return A list of the objects parsed from each row in the CSV.
     */
    @Override
    public <P extends List<T>> P parseList(Class listType, Class cls, InputStream inputStream) {
            // Read labels line (for field name mapping)
            getNextRow(inputStream);
            String row;

            List<T> list = null;
            // Read
            try {
                list = (List<T>)listType.newInstance();
                // Reading stops at the first empty line, so a blank line in the middle ends the
                // list early; end of stream also yields an empty row.
                while ((row = getNextRow(inputStream)).length() > 0) {
                    list.add(parse(cls, getListFromRow(row)));
                }

            } catch (InstantiationException | IllegalAccessException e) {
            }
        return (P)list;
    }

    private void parse(InputStream inputStream) {
        // Read labels line (for field name mapping)
        String row = getNextRow(inputStream);
        // Read
        while ((row = getNextRow(inputStream)).length() > 0)
        ;
    }



    /**
     * This will parse the information contained on the downloaded table, either
     * in a background task or in the current thread.
     */
    private void parseCSVFromInputStream(final InputStream is, boolean inBackground) {

            if (inBackground) {
                new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... arg0) {

                        // Parse in background
                        parse(is);

                        // Return
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {

                    }
                }.execute();
            } else {

                // Parse in current thread. Not recommended for large CSV files.
                // Should usually be used for small files.
                parse(is);
            }
    }

    private InputStream openFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return in;
    }


    /**
     * Attempts to read one row from the inputStream given.
     *
     * @param inputStream - The InputStream to read from.
     * @return - The String that makes up the row.
     */
    private String getNextRow(InputStream inputStream) {

        // These data items hold the row and current position
        byte[] strBytes = new byte[1];
        LinkedList<Byte> bytes = new LinkedList<Byte>();
        try {

            // Read byte by byte up to the end of the line or stream
            while (inputStream.read(strBytes) != -1 && strBytes[0] != '\n') {
                bytes.add(strBytes[0]);
            }
            // A Windows line ending leaves its carriage return, which is not part of the row
            if (!bytes.isEmpty() && bytes.getLast() == '\r') {
                bytes.removeLast();
            }

            strBytes = new byte[bytes.size()];
            for (int i = 0; i < strBytes.length; i++) {
                strBytes[i] = bytes.get(i).byteValue();
            }
        } catch (Exception e) {

            // Do nothing
        }

        // create the string
        String str = null;
        try {
            // Bytes are collected first and decoded together so multi-byte UTF-8 characters are
            // not split.
            str = new String(strBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Parses a String from the CSV to put it into an ArrayList containing each
     * cell on the row separated by a delimiter.
     *
     * @param row - The row text to be parsed.
     * @return - An ArrayList containing the cells of the row.
     */
    private ArrayList<String> getListFromRow(String row) {
        // Grab the split row
        String[] splitArr = row.split(mDelimiter);
        ArrayList<String> rowList = null;

        // populate list
        if (splitArr != null) {

            rowList = new ArrayList<String>(splitArr.length);
            for (int i = 0; i < splitArr.length; i++) {
                rowList.add(splitArr[i]);
            }
        }

        // return
        return rowList;
    }

    @Override
    public <P> P[] parseArray(Class<P> rootType, InputStream rootObject) {
        return null;
    }

}
