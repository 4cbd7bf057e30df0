/*
 * Builds a string-keyed map from delimited text: the splitParameters methods cut the message on a
 * regex and pass the pieces to splitKeyValue, which reads each as a comma-separated key and value;
 * replaceNullValueElement then keeps only numeric values. Every method returns this, so calls
 * chain.
 */
package com.norlelor.nbeasy.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Dedicated model class that extends Map
 */

public class MessageMap extends HashMap<String, Object>{

	public MessageMap splitParametersEasy(String message, String split) {

	    String[] keyValues = message.split(split);
	    return splitKeyValue(keyValues, ",");
	}
	
	
	public MessageMap splitParametersAT(String message, String split) {

	    String[] keyValues = message.split(split);
	    return splitKeyValue(keyValues, ",");
	}
	
	public MessageMap replaceNullValueElement() {
		
			Iterator<Map.Entry<String, Object>> it = entrySet().iterator();
			
			while ( it.hasNext() ){
				Map.Entry<String, Object> item = it.next();
				
				// Keeps entries whose text is all digits; "-5" and null are removed, while an
				// empty string passes.
				if ( !(item.getValue() != null && item.getValue().toString().chars().allMatch(Character::isDigit))){
					
					it.remove();
				}
			}	
			return this;
	}
	
	
	public MessageMap splitKeyValue(String[] strings, String split) {
		
        for (String pair: strings) {
        	
        	pair = pair.replace("\n", "");
            // Only the first two comma fields count: "a,1,2" stores "a" to "1", "a" alone stores
            // null, and a repeated key overwrites.
            String[] keyvalue = pair.split(split);
            String key = null;
            Object value = null;
            if (keyvalue.length > 0) {
                key = keyvalue[0];
            }
            if (keyvalue.length > 1) {
                value = keyvalue[1];
            }
            put(key, value);
           
        }
        
        return this;
	}
}
