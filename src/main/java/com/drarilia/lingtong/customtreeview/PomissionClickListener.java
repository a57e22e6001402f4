/*
 * Callbacks PomissionAdapter fires when a row is expanded, collapsed or plainly clicked.
 */
package com.drarilia.lingtong.customtreeview;

public interface PomissionClickListener {
    public void onExpandChildren(PomissionBean pomissionBean);
    public void onHideChildren(PomissionBean pomissionBean);
    public void onClickItem(PomissionBean pomissionBean);
}
