/*
 * Orders contact items by their index string in natural String order, placing items whose index
 * string is null first.
 */
package com.duanqu.qupai.widget;

import com.duanqu.qupai.Interface.ContactItemInterface;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface>{

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {

        // If either key is null, null keys sort before non-null keys.
        if (lhs.getItemForIndex() == null || rhs.getItemForIndex() == null) {
            // Two null keys give 0 - 0 = 0, and a null left key against a non-null right key gives
            // 0 - 1 = -1.
            return (lhs.getItemForIndex() == null ? 0 : 1) - (rhs.getItemForIndex() == null ? 0 : 1);
        }
        return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());

	}
  
}
