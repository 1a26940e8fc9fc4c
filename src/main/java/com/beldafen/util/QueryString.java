/*
 * Parses a URL's query string into nested maps and lists using bracket keys, and turns such nested
 * maps back into a sorted, URL-encoded query string. To parse, the text after '?' is split on '&'.
 * parseToken decodes each token and builds a one-path structure from its brackets. mergeParams and
 * mergeObjects then fold these structures into one map. To build a string, the flatten methods
 * walk the map into key/value item maps with bracket keys, createQueryString sorts them by key,
 * and serializeQsItems encodes and joins them.
 */
package com.beldafen.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class QueryString {

	public static Map<String,Object> params ( String url ) {
	    // Only the part between the first and second '?' is parsed; a URL without '?' gives one
	    // part and so returns null.
	    String[] urlParts = url.split("\\?");
	    if ( urlParts == null || urlParts.length < 2 ) {
	    	return null;
	    }
	    
	    return parse(urlParts[1]);
	}
	
	public static String createQueryString ( Map params ) {
		
		if ( params == null ) {
			return "";
		}
		
		// Each item is a HashMap holding "key" (the bracketed name) and "value" (a leaf value);
		// the flatten methods fill this shared list in order.
		List<Map> qsItems = new ArrayList();
		flattenParams(params, qsItems);
		
		// Sorting by key gives a fixed output order even though HashMap order is not fixed.
		// Collections.sort is stable, so list elements sharing a key like "a[]" keep their list
		// order.
		Collections.sort(qsItems, new Comparator<Map>() {
	        @Override
	        public int compare(Map m1, Map m2) {
	        	String k1 = (String)m1.get("key");
	        	String k2 = (String)m2.get("key");
	        	
	        	// Null keys compare as equal to anything, so they stay where the stable sort finds
	        	// them.
	        	if ( k1 == null || k2 == null ) {
	        		return 0;	
	        	}
	        	
	        	return k1.compareTo(k2);
	        }
	    });
		
		return serializeQsItems(qsItems);
	}
	
    private static Map<String,Object> parse ( String url ) {
    	// Commons StringUtils.split returns null for null input and drops empty tokens, so
    	// "a=1&&b=2" yields two tokens.
    	String[] tokens = StringUtils.split(url, "&");
    	List<Map> parsedTokens = new ArrayList();
    	
    	if ( tokens == null ) {
    		tokens = new String[0];
    	}
    	
        for ( int i = 0; i < tokens.length; i++ ) {
        	String token = tokens[i];
        	Map p = (Map)parseToken(token, null);
        	parsedTokens.add(p);
        }

        // Starts from an empty map so every token map is merged into it through mergeObjects. For
        // "a=1&a=2" the second merge turns "a" into the list ["1","2"].
        Object queryObj = new HashMap();
        for ( int i = 0; i < parsedTokens.size(); i++ ) {
        	queryObj = mergeParams(queryObj, parsedTokens.get(i));
        }
        
        return (Map)queryObj;
    };
    
    private static String serializeQsItems ( List<Map> qsItems ) {
    	List<String> joinItems = new ArrayList();
    	
        for ( int i = 0 ; i < qsItems.size(); i++ ) {
            Map qsItem = qsItems.get(i);
            String key = (String)qsItem.get("key");
            Object value = qsItem.get("value");
            String serializedParam = encodeSimpleParam(key, value);
            joinItems.add(serializedParam);
        }

        // Items whose encoding failed are empty strings here and are still joined.
        return StringUtils.join(joinItems, "&");
    }

    private static String encodeSimpleParam ( String key, Object value ) {
    	String encodedParam = "";
    	// A null value is serialized as "key=" with an empty value.
    	if ( value == null ) {
    		value = "";
    	}
    	
		try {
			// URLEncoder uses form encoding, so a space becomes '+' and '[' and ']' in keys are
			// percent-encoded.
			String encodedKey = URLEncoder.encode(key, "UTF-8");
			String encodedValue = URLEncoder.encode(value.toString(), "UTF-8");
			
			encodedParam = encodedKey + "=" + encodedValue;
		} catch (Exception ex) {
			System.out.println("" + ex.getMessage());
			ex.printStackTrace();
		}    	
    	
    	return encodedParam;
    }

    private static void flattenParams ( Map params, List<Map> parentQsItems ) {
    	Set paramKeys = params.keySet();

        for ( Object pKey : paramKeys ) {
            Object itemValue = params.get(pKey);		
            if ( itemValue instanceof Map ) {
            	// Example: {a:{b:[1,2]}} flattens to the items a[b][]=1 and a[b][]=2.
            	flattenDictionaryParam((Map)itemValue, pKey, parentQsItems);
            } else if ( itemValue instanceof List ) {
            	flattenArrayParam((List)itemValue, pKey, parentQsItems);
            } else {
                Map qsItem = new HashMap();
                qsItem.put("key", pKey);
                qsItem.put("value", itemValue);
            	parentQsItems.add(qsItem);
            }
        }  	
    }

    private static void flattenArrayParam ( List arrayParam, Object key, List<Map> parentQsItems ) {
        for ( Object arrParam : arrayParam ) {
        	Object paramObj = arrParam;
        	// Array elements get "[]" with no index, so order is kept only by list order and the
        	// stable sort.
        	String newKey = key + "[]";
        	
        	if ( paramObj instanceof Map ) {
        		flattenDictionaryParam((Map)paramObj, newKey, parentQsItems);
        	} else if ( paramObj instanceof List ) {
        		flattenArrayParam((List)paramObj, newKey, parentQsItems);
        	} else {
                Map qsItem = new HashMap();
                qsItem.put("key", newKey);
                qsItem.put("value", paramObj);
        		parentQsItems.add(qsItem);
        	}
        }
    }

    private static void flattenDictionaryParam ( Map dictionaryParam, Object key, List<Map> parentQsItems ) {
    	Set dictionaryKeys = dictionaryParam.keySet();
        for ( Object dKey : dictionaryKeys ) {
        	// Nested keys are built from each key's string form. Key "a" with entry "b" gives
        	// "a[b]", and the recursion keeps appending.
        	String newKey = key + "[" + dKey + "]";
            Object newVal = dictionaryParam.get(dKey);
            
            if ( newVal instanceof Map ) {
            	flattenDictionaryParam((Map)newVal, newKey, parentQsItems);
            } else if ( newVal instanceof List ) {
            	flattenArrayParam((List)newVal, newKey, parentQsItems);
            } else {
                Map qsItem = new HashMap();
                qsItem.put("key", newKey);
                qsItem.put("value", newVal);
            	parentQsItems.add(qsItem);
            }
        }
    }

    private static Object parseToken ( String key, Object val ) {
    	String k = "";
        if ( val == null ) {
            // The first call (val null) splits on '=', decodes both sides, then recurses with a
            // non-null value. Because split merges adjacent separators, "a==1" still gives key "a"
            // and value "1".
            String[] parts = StringUtils.split(key, "=");
            String newKey = parts.length > 0 ? parts[0] : "";
            String newVal = parts.length > 1 ? parts[1] : "";
            
    		try {
    			newKey = URLDecoder.decode(newKey, "UTF-8");
    			newVal = URLDecoder.decode(newVal, "UTF-8");
    		} catch (Exception ex) {
    			System.out.println("" + ex.getMessage());
    			ex.printStackTrace();
    		}
    		
            return parseToken(newKey, newVal);
        }
        
        k = StringUtils.strip(key);
        // The greedy (.*) means only the last bracket pair is peeled per call. Tracing "a[b][]" =
        // "1": the first pass gives key "a[b]" with an empty bracket, so the value becomes ["1"].
        // The next pass gives key "a" with bracket "b", so the value becomes {b:["1"]}. The last
        // pass finds no brackets and returns {a:{b:["1"]}}.
        Pattern regex = Pattern.compile("(.*)\\[([^\\]]*)\\]$");
        Matcher matcher = regex.matcher(k);
        List parts = new ArrayList();
        if ( matcher.find() ) {
        	parts.add(matcher.group(0));
        	parts.add(matcher.group(1));
        	parts.add(matcher.group(2));
        }
        if ( parts.size() < 1 ) {
            Map newVal = new HashMap();
            // An empty key after stripping yields an empty map, so it adds nothing when merged.
            if ( k.length() > 0 && val != null ) {
                newVal.put(k, val);
            }
            return newVal;
        }

    	String newKey = parts.size() > 1 ? (String)parts.get(1) : null;
    	String right = parts.size() > 2 ? (String)parts.get(2) : null;

    	if ( newKey == null ) {
    		newKey = "";
        }

    	if ( right == null ) {
    		right = "";
    	}


        // Empty brackets "[]" wrap the value in a one-element list; named brackets wrap it in a
        // one-entry map.
        if ( right.length() < 1 ) {
            List merge = new ArrayList();
            merge.add(val);
            return parseToken(newKey, merge);
        }

        Map objParam = new HashMap();
        objParam.put(right, val);

        return parseToken(newKey, objParam);
    }

    private static Object mergeParams ( Object params1, Object params2 ) {
        // A key absent from the accumulated map arrives here as null, so the new value is taken as
        // is.
        if ( params1 == null ) {
            return params2;
        }

        if ( params1 instanceof Map && params2 instanceof Map ) {
            // All Objects are dictionaries
            return mergeObjects((Map)params1, (Map)params2);
        } else if ( params1 instanceof List && params2 instanceof List ) {
            // Both are lists: a new list of params1's items followed by params2's items.
            List newParams = new ArrayList();
            newParams.addAll( (List)params1 );
            newParams.addAll( (List)params2 );
            return newParams;
        } else if ( params1 instanceof List && !( params2 instanceof List ) ) {
            List newParams = new ArrayList();
            newParams.addAll( (List)params1 );
            newParams.add( params2 );
            return newParams;
        } else if ( !( params1 instanceof Map ) && params2 instanceof List ) {
            List newParams = new ArrayList();
            newParams.add( params1 );
            newParams.addAll( (List)params2 );
            return newParams;
        } else {
            // A dictionary cannot be merged with a non-dictionary value
            if ( params1 instanceof Map || params2 instanceof Map || params2 instanceof List ) {
                return null;
            }
            // Two scalars for the same key become a two-element list, in token order.
            List newParams = new ArrayList();
            newParams.add( params1 );
            newParams.add( params2 );
            return newParams;
        }

    }

    /**
     * Merges into obj1 in place and returns the same map; keys must be Strings because of the
     * cast.
     */
    private static Map mergeObjects ( Map obj1, Map obj2 ) {
        Set<Map.Entry> entries = obj2.entrySet();
        Iterator<Map.Entry> entryIter= entries.iterator();
        while ( entryIter.hasNext() ) {
        	Map.Entry mEntry = entryIter.next();
        	String entryKey = (String)mEntry.getKey();
        	// Each of obj2's keys is merged recursively with obj1's value for that key, so nested
        	// brackets for the same outer key combine.
        	Object paramObj = mergeParams(obj1.get(entryKey), mEntry.getValue());
            obj1.put(entryKey, paramObj);
        }
        return obj1;
    }
    
}
