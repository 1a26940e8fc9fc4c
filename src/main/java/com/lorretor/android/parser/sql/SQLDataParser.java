/*
 * Implements Parser for SQL input without converting anything: each parse method returns null, and
 * the in-place parse leaves its target unchanged.
 */
package com.lorretor.android.parser.sql;

import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.util.List;
import java.util.Map;

public class SQLDataParser<Result, InputType, ListInputType> implements
		Parser<Result, InputType, ListInputType> {

	/**
	 * These are static, so one table name and one id column name are shared by every instance and
	 * subclass in the process.
	 */
	public static String tablename = "";
	public static String queryid = "_id";
	protected int _id = 0;
	/**
	 * Column list holding only the id column, matching the default of queryid.
	 */
	protected String[] fieldsRay = new String[] { "_id" };

	@Override
	public Result parse(Class arg0, InputType arg1) {
		return null;
	}

	@Override
	public void parse(Result arg0, InputType arg1) {

	}

	@Override
	public <P> P[] parseArray(Class<P> pClass, ListInputType input) {

		return null;
	}

	@Override
	public <Q extends Map> Q parseMap(FieldWrapper fieldWrapper, InputType data) {
		return null;
	}

	@Override
	public <P extends List<Result>> P parseList(
			Class listClass, Class elementClass, ListInputType input) {
		return null;
	}

}
