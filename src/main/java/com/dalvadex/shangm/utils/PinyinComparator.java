package com.dalvadex.shangm.utils;

import com.dalvadex.shangm.model.contacts.Contact;

import java.util.Comparator;

/**
 * Orders contacts by sort letter: A to Z first, then every other letter ("#" and the like);
 * contacts with the same letter are ordered by their pinyin spelling.
 */
public class PinyinComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact o1, Contact o2) {
		int result = compareLetters(o1.getSortLetters(), o2.getSortLetters());
		if (result != 0) {
			return result;
		}
		String s1 = o1.getSpelling() == null ? "" : o1.getSpelling();
		String s2 = o2.getSpelling() == null ? "" : o2.getSpelling();
		return s1.compareToIgnoreCase(s2);
	}

	/**
	 * The letter order of the contact lists: a single A–Z letter comes before anything else, and
	 * letters of the same kind compare as strings. A missing letter counts as "#".
	 */
	public static int compareLetters(String l1, String l2) {
		if (l1 == null) {
			l1 = "#";
		}
		if (l2 == null) {
			l2 = "#";
		}
		boolean az1 = l1.matches("[A-Z]");
		boolean az2 = l2.matches("[A-Z]");
		if (az1 != az2) {
			return az1 ? -1 : 1;
		}
		return l1.compareTo(l2);
	}
}
