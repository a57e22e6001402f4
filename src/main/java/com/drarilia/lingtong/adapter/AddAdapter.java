/*
 * Shows a list of strings with AlertExitAdapter's rows, always in the normal, non-warning colour.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;

import java.util.List;

/**
 * 下拉菜单的选项列表，行与 AlertExitAdapter 相同
 */
public class AddAdapter extends AlertExitAdapter {

	public AddAdapter(Context context, List<String> list, int type) {
		super(context, list, false);
	}
}
