/*
 * Supplies the bottom tab labels and the fragment classes paired with them by index; both arrays
 * hold six entries.
 */
package com.drarilia.lingtong;

public class TabDb {

	/**
	 * tab底部字符串
	 * 
	 * @return
	 */
	public static String[] getTabsTxt() {
		// The third label is empty, so that tab shows no text.
		String[] tabs = { "首页", "消息", "", "快讯", "我的", "论坛" };
		return tabs;
	}


	public static Class[] getFragments(){

		Class[] clz = {HomePageFragment.class,MessageFragment.class,
				MailListFragment.class,NewsFragment.class,PersionFragment.class,BbsFragment.class};

		return clz;
	}
}
