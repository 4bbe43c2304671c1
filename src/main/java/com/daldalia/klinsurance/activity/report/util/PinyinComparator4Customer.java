/*
 * Orders customers by link-man pinyin key: "@" keys sort before all others, "#" keys after all
 * others, and the rest sort by String.compareTo. Two "@" keys or two "#" keys compare equal.
 */
package com.daldalia.klinsurance.activity.report.util;

import com.daldalia.klinsurance.model.Customer;

import java.util.Comparator;

public class PinyinComparator4Customer implements Comparator<Customer> {

	@Override
	public int compare(Customer o1, Customer o2) {
		
		
		if (!o1.getLinkManPinyin().equals("@") && !o2.getLinkManPinyin().equals("#")) {
            
        	
        	if (o1.getLinkManPinyin().equals("#") || o2.getLinkManPinyin().equals("@")) { 
            	
               return 1;
               
            } else {
            	
               return o1.getLinkManPinyin().compareTo(o2.getLinkManPinyin());
               
            }
        	
        } else {
        	
           // Two "@" or two "#" keys are the same group.
           return o1.getLinkManPinyin().equals(o2.getLinkManPinyin()) ? 0 : -1;
           
        }
	}

	/**
	 * Returns true when the first char is an ASCII letter, 65–90 or 97–122. An empty string
	 * throws.
	 */
	public static boolean test(String str) {

		char c = str.charAt(0);
		int k = c;

		return k >= 65 && k <= 90 || k >= 97 && k <= 122;
	}
	
	

}
