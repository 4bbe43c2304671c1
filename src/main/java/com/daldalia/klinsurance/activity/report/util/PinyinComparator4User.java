/*
 * Orders users by name pinyin key, the same way as the customer comparator: "@" keys sort first,
 * "#" keys sort last, and the rest use String.compareTo.
 */
package com.daldalia.klinsurance.activity.report.util;

import com.daldalia.klinsurance.model.User;

import java.util.Comparator;

public class PinyinComparator4User implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		
		if (!o1.getNamePinyin().equals("@") && !o2.getNamePinyin().equals("#")) {
            
        	// Example: o1 "#", o2 "A" returns 1, so "#" sorts after "A".
        	if (o1.getNamePinyin().equals("#") || o2.getNamePinyin().equals("@")) { 
            	
               return 1;
               
            } else {
            	
               return o1.getNamePinyin().compareTo(o2.getNamePinyin());
               
            }
        	
        } else {
        	
           // Two "@" or two "#" keys are the same group.
           return o1.getNamePinyin().equals(o2.getNamePinyin()) ? 0 : -1;
           
        }
	}

}
