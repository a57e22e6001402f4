/*
 * Lists option rows drawn exactly as AlertExitAdapter draws them, always passing false as the
 * third argument.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;

import java.util.List;

/**
 * 选择框里的操作列表（取消收藏、关闭），行与 AlertExitAdapter 相同
 */
public class OccupationAdapter extends AlertExitAdapter {

	public OccupationAdapter(int tag, Context context, List<String> list) {
		super(context, list, false);
	}
}
