package com.dalvadex.shangm.act.contact.phonecontact.search;

import com.dalvadex.shangm.model.phonecontacts.PhoneContact;

import java.util.Comparator;

/**
 * Orders phone contacts by sort letter in the order of the contact lists: A to Z, then "#".
 */
public class PinyinComparator implements Comparator<PhoneContact> {

	@Override
	public int compare(PhoneContact o1, PhoneContact o2) {
		return com.dalvadex.shangm.utils.PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
