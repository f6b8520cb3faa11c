/*
 * Fills the spelling and index-letter fields on contacts so lists can be grouped alphabetically.
 * Each name is converted through a lazily created CharacterParser shared by all three methods. The
 * index letter is the uppercased first character of the spelling when that is A to Z, and
 * otherwise the name's own first character. A null or empty name gets "#" as index and keeps its
 * spelling untouched. The phone-contact variants first replace an empty spelling with "#", so such
 * names end with spelling "#" and their own first character as index.
 */
package com.dalvadex.shangm.utils;

import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;

import java.util.List;

/**
 * 类描述：排序工具类
 *
 */
public class SortUtil {

	private static CharacterParser characterParser;

	/**
	 * 汉字转换成拼音(联系人)
	 * 
	 * @param sourceList
	 */
	public static void sortLetter(List<Contact> sourceList) {
		// Created on the first call of any method here and reused afterwards.
		if (characterParser == null) {
			characterParser = CharacterParser.getInstance();
		}
		if (sourceList != null) {
			for (Contact ct : sourceList) {
				if (ct.getNm() != null && ct.getNm().length() > 0) {
					// 汉字转换成拼音
					String pinyin = characterParser.getSelling(ct.getNm());
					// 获取汉字拼音首字母 转换为大写
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (!StringUtils.isEmpty(pinyin)) {
						ct.setSpelling(pinyin);
					} else {
						ct.setSpelling("#");
					}
					// 正则表达式，判断首字母是否是英文字母
					if (StringUtils.isEmpty(sortString) || !sortString.matches("[A-Z]")) {
						// A spelling whose first character is not A to Z, such as one from a name
						// beginning with a digit or symbol, falls back to the name's first
						// character unchanged.
						ct.setSortLetters(ct.getNm().substring(0, 1));
					} else {
						ct.setSortLetters(sortString.toUpperCase());
					}
				} else {
					ct.setSortLetters("#");
				}
			}
		}
	}

	/**
	 * 汉字转换成拼音(手机通讯录)
	 * 
	 * @param sourceList
	 */
	public static void sortLocalLetter(List<PhoneContact> sourceList) {
		if (characterParser == null) {
			characterParser = CharacterParser.getInstance();
		}
		if (sourceList != null) {
			for (PhoneContact ct : sourceList) {
				if (ct.getName() != null && ct.getName().length() > 0) {
					// 汉字转换成拼音
					String pinyin = characterParser.getSelling(ct.getName());
					// Substituting "#" here keeps the following substring(0, 1) from failing on an
					// empty spelling.
					if(pinyin==null||pinyin.length()==0){
						pinyin="#";
					}
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (!StringUtils.isEmpty(pinyin)) {
						ct.setSpelling(pinyin);
					} else {
						ct.setSpelling("#");
					}
					// 正则表达式，判断首字母是否是英文字母
					if (StringUtils.isEmpty(sortString) || !sortString.matches("[A-Z]")) {
						ct.setSortLetters(ct.getName().substring(0, 1));
					} else {
						ct.setSortLetters(sortString.toUpperCase());
					}
				} else {
					ct.setSortLetters("#");
				}
			}
		}
	}
	
	/**
	 * 汉字转换成拼音(手机通讯录)
	 * 
	 * @param ct
	 */
	public static void sortLocalLetter(PhoneContact ct) {
		// Single-contact form of the list method, applying the same rules to one entry. A null
		// contact is ignored.
		if (characterParser == null) {
			characterParser = CharacterParser.getInstance();
		}
		if (ct != null) {
			if (ct.getName() != null && ct.getName().length() > 0) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(ct.getName());
				if(pinyin==null||pinyin.length()==0){
					pinyin="#";
				}
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (!StringUtils.isEmpty(pinyin)) {
					ct.setSpelling(pinyin);
				} else {
					ct.setSpelling("#");
				}
				// 正则表达式，判断首字母是否是英文字母
				if (StringUtils.isEmpty(sortString) || !sortString.matches("[A-Z]")) {
					ct.setSortLetters(ct.getName().substring(0, 1));
				} else {
					ct.setSortLetters(sortString.toUpperCase());
				}
			} else {
				ct.setSortLetters("#");
			}
		}
	}
}
