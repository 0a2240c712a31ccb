/*
 * Orders friends by pinyin key: "@" first, "#" last, and the rest by String.compareTo.
 */
package com.example.administrator.community.Utils;

import com.example.administrator.community.Bean.FriendsVO;

import java.util.Comparator;

/*

 *好友字母排序
 *
 * */
public class FriendsPinyinComparator implements Comparator<FriendsVO> {
	@Override
	public int compare(FriendsVO o1, FriendsVO o2) {
		// Equal keys, including two "@" or two "#", return 0 before the special cases.
		if (o1.getNamePinyin().equals(o2.getNamePinyin())) {
			return 0;
		}
		//优先"@"置顶，依次"#"置尾
		if (!o1.getNamePinyin().equals("@") && !o2.getNamePinyin().equals("#")) {
			if (o1.getNamePinyin().equals("#") || o2.getNamePinyin().equals("@")) {
				return 1;
			} else {
				//其余直接按照拼音排序。
				return o1.getNamePinyin().compareTo(o2.getNamePinyin());
			}
		} else {
			// Reached when o1 is "@" or o2 is "#".
			return -1;

		}
	}
}
