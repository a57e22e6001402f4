/*
 * Shows a tree of PomissionBean nodes as a flat RecyclerView list, one row per visible node,
 * indented by depth and with an expand/collapse arrow. pomissionBeanList holds only the rows
 * currently shown. A row click flips the bean's expanded flag and its arrow but leaves the list
 * unchanged, handing the bean to the PomissionClickListener instead. The list is changed through
 * addAll and removeAll; getChildrenCount gives how many rows an open subtree occupies, and
 * getCurrentPosition finds a row by uuid. getAllCheck collects the orgIds of checked nodes by
 * walking each bean's children.
 */
package com.drarilia.lingtong.customtreeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择权限适配器
 */
public class PomissionAdapter extends RecyclerView.Adapter<PomissionAdapter.PomissionHolder> {
    private Context mContext;
    /**
     * Visible rows in display order, matching adapter positions; it starts empty and changes only
     * through addAll and removeAll.
     */
    private List<PomissionBean> pomissionBeanList;
    /**
     * Indent unit in pixels, read once from R.dimen.item_margin.
     */
    private int itemMargin;
    private PomissionClickListener pomissionClickListener;
    private boolean hasCheckBox = true;
    /**
     * Result list shared by getAllCheck and addAllCheck; getAllCheck replaces it on each non-empty
     * call.
     */
    private List<String> checkList = null;

    public PomissionAdapter(Context context){
        this.mContext = context;
        itemMargin = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
        this.pomissionBeanList = new ArrayList<>();
    }

    public void setHasCheckBox(boolean checkbox) {
        this.hasCheckBox = checkbox;
    }

    public void setPomissionClickListener(PomissionClickListener pomissionClickListener){
        this.pomissionClickListener = pomissionClickListener;
    }
    @Override
    public int getItemCount() {
        if (pomissionBeanList != null && pomissionBeanList.size() > 0){
            return pomissionBeanList.size();
        }else {
            return 0;
        }
    }

    @Override
    public PomissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choosepomission, parent, false);
        return new PomissionHolder(view);
    }

    @Override
    public void onBindViewHolder(final PomissionHolder holder, final int position) {
        final PomissionBean bean = pomissionBeanList.get(position);
        holder.mTextShow.setText(bean.name);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mImgExpand.getLayoutParams();
        // Depth 0 already gets one unit, so with a 10px unit a level-2 node is indented 30px.
        params.leftMargin = itemMargin * (bean.getLevel() + 1);
        holder.mImgExpand.setLayoutParams(params);
        // INVISIBLE rather than GONE keeps the arrow's space, so arrow-hidden rows stay aligned with
        // their siblings.
        if (bean.arrowHidden){
            holder.mImgExpand.setVisibility(View.INVISIBLE);
        }else {
            holder.mImgExpand.setVisibility(View.VISIBLE);
        }
        if (bean.isExpanded()){
            holder.mImgExpand.setImageResource(R.drawable.icon_listview_expend);
        }else {
            holder.mImgExpand.setImageResource(R.drawable.icon_listview_pickup);
        }
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrow-hidden rows report a plain item click; other rows toggle. pomissionClickListener
                // has no null check, so it must be set before rows are clicked.
                if (bean.arrowHidden){
                    pomissionClickListener.onClickItem(bean);
                }else {
                    // The listener is called before the flag flips, so onHideChildren sees the
                    // bean still expanded (getChildrenCount still counts its open subtree), while
                    // onExpandChildren sees it collapsed.
                    if (bean.isExpanded()){
                        //合并集合
                        pomissionClickListener.onHideChildren(bean);
                        bean.setExpanded(false);
                        holder.mImgExpand.setImageResource(R.drawable.icon_listview_pickup);
                    }else {
                        //展开集合
                        pomissionClickListener.onExpandChildren(bean);
                        bean.setExpanded(true);
                        holder.mImgExpand.setImageResource(R.drawable.icon_listview_expend);
                    }
                }
            }
        });
    }

    /**
     * 修改选中状态
     * @param bean
     * @param ischeck
     */
    private void checkPomission(final PomissionBean bean, boolean ischeck) {
        // Applies the same state to the bean and, recursively, to every descendant.
        bean.setChecked(ischeck);
        if (bean.getChildren()!=null && bean.getChildren().size()>0 ) {
            for (int i = 0; i < bean.getChildren().size(); i++) {
                checkPomission(bean.getChildren().get(i), ischeck);
            }
        }
    }


    /**
     * 获取选中节点的orgId
     * @param list
     * @return
     */
    public List<String> getAllCheck(List<PomissionBean> list) {
        // Only checked nodes are descended into, so a checked child under an unchecked top-level
        // node is not collected; for A checked with children B checked and C unchecked, the result
        // is the orgIds of A and B. On a null or empty list checkList is left as it was, so the
        // previous result, or null before any call, is returned.
        if (list != null && list.size() > 0) {
            checkList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                PomissionBean region = list.get(i);
                if (region.isChecked()) {
                    checkList.add(region.orgId);
                    addAllCheck(region.getChildren());
                }
            }
        }
        return checkList;
    }

    private void addAllCheck(List<PomissionBean> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            PomissionBean region = list.get(i);
            if (region.isChecked()) {
                checkList.add(region.orgId);
                addAllCheck(region.getChildren());
            }
        }
    }


    /**
     * 求子节点数量
     * @param region
     * @return
     */
    public int getChildrenCount(PomissionBean region) {
        // The count includes region itself: a collapsed node gives 1, and an expanded node with
        // two collapsed children gives 3, the rows that node occupies in the list.
        List<PomissionBean> list = new ArrayList<PomissionBean>();
        printChild(region, list);
        return list.size();
    }

    public void printChild(PomissionBean region, List<PomissionBean> pomissionBeanList) {
        pomissionBeanList.add(region);
        if (region.getChildren() == null || region.getChildren().size() <= 0) {
            return;
        } else {
            for (int j = 0; j < region.getChildren().size(); j++) {
                if (region.isExpanded()) // 展开时才遍历
                    printChild(region.getChildren().get(j), pomissionBeanList);
            }
        }
    }

    /**
     * 往集合中删除多个节点
     * @param position
     * @param num
     */
    public void removeAll(int position, int num) {
        // Each removal shifts the next row into position, so the loop keeps removing at the same
        // index and clears the expanded flag of each removed bean; position + num must not exceed
        // the list size.
        for (int i = 0; i < num; i++) {
            pomissionBeanList.get(position).setExpanded(false);
            pomissionBeanList.remove(position);
        }
        notifyItemRangeRemoved(position, num);
    }


    public int getCurrentPosition(String uuid) {
        for (int i = 0; i < pomissionBeanList.size(); i++) {
            // Matching ignores case; uuid must not be null, and -1 means no visible row has it.
            if (uuid.equalsIgnoreCase(pomissionBeanList.get(i).uuid)) {
                return i;
            }
        }
        return -1;
    }


    public void addAll(List<PomissionBean> inputBeanLst, int position) {
        // Inserts the rows as one block at position and notifies that range, so rows from position
        // on move down by inputBeanLst.size().
        pomissionBeanList.addAll(position, inputBeanLst);
        notifyItemRangeInserted(position, inputBeanLst.size());
    }

    /**
     * Looks up the title, arrow and clickable row layout once per inflated row.
     */
    class PomissionHolder extends RecyclerView.ViewHolder{
        public TextView mTextShow;
        public ImageView mImgExpand;
        public LinearLayout mLayout;
        public PomissionHolder(View itemView) {
            super(itemView);
            mTextShow = (TextView) itemView.findViewById(R.id.item_choosepommissiom_txttitle);
            mImgExpand = (ImageView) itemView.findViewById(R.id.item_choosepommissiom_ivarrow);
            mLayout = (LinearLayout) itemView.findViewById(R.id.testactivity);
        }
    }
}
