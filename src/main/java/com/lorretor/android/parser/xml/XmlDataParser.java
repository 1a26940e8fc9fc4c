/*
 * Implements Parser for XML input without converting anything: parse, parseArray, parseMap and
 * parseList return null, and the in-place parse leaves the result object as it was.
 */
package com.lorretor.android.parser.xml;

import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.util.List;
import java.util.Map;

public class XmlDataParser<Result, InputType, ListInputType> implements
		Parser<Result, InputType, ListInputType> {

	@Override
	public Result parse(Class arg0, InputType arg1) {
		return null;
	}

	@Override
	public void parse(Result result, InputType str) {
		
	}

	@Override
	public <P> P[] parseArray(Class<P> componentClass, ListInputType objectsArray) {
		return null;
	}

	@Override
	public <Q extends Map> Q parseMap(FieldWrapper field, InputType mapItem) {
		return null;
	}

	@Override
	public <P extends List<Result>> P parseList(
			Class listClass, Class elementClass, ListInputType input) {
		return null;
	}

}
