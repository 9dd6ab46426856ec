/*
 * Shows group records as contact-style rows with a name, introduction, group id, rounded avatar
 * and an alphabetical header keyed on each group's sort key. BaseListAdapter supplies the items
 * list and a viewHolder whose findView lookups bindView uses for the row being bound. A row gets a
 * header only when it is the first whose sort key starts with the same character, which the
 * SectionIndexer pair works out.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.model.GroupInfo;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

public class ContactsIndexAdapter extends BaseListAdapter<GroupInfo> implements SectionIndexer {
    public ContactsIndexAdapter(Context context, List<GroupInfo> list, int layoutId) {
        super(context, list, layoutId);

    }

    @Override
    protected void bindView(View view, GroupInfo group, int position) {
        TextView nameView = (TextView) viewHolder.findView(R.id.tv_contacts_name);
        TextView catalog = (TextView) viewHolder.findView(R.id.catalog);
        SelectableRoundedImageView avatar = (SelectableRoundedImageView) viewHolder.findView(R.id.iv_icon);
        TextView account = (TextView) viewHolder.findView(R.id.tv_contacts_objectId);
        TextView tv_contacts_signName = (TextView) viewHolder.findView(R.id.tv_contacts_signName);
        // 根据position获取分类的首字母的char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // For sort keys "qun", "quan", "xiao", row 0 shows header Q, row 1 none, and row 2
            // shows X.
            catalog.setVisibility(View.VISIBLE);
            String sortStr = group.getSortKey();
            if (!TextUtils.isEmpty(sortStr)){
                // The whole key must match, so a key with any other character, such as a space, is
                // shown under "#".
                if (!isIndexableName(sortStr)){
                    // 不满足条件的全部都归到 #一类里面
                    sortStr= "#";
                }else {
                    sortStr =String.valueOf(sortStr.toUpperCase().charAt(0));
                }
            }

            catalog.setText(sortStr);
        } else {
            catalog.setVisibility(View.GONE);
        }

        nameView.setText(group.getName());

        String signName = group.getIntroduce();

        // Only an exact empty string gets the placeholder text.
        if (signName.equals("")){
            signName="【无】主人很懒，签名是啥？";
        }
        tv_contacts_signName.setText(signName);
        String url=group.getPortraitUri().toString();
        String styledUrl = OssUploader.getStyledUrl(url);
        // Reloads the avatar only when the styled URL differs from the one tagged on the view at
        // its last load, so a recycled row that already shows this group's image is not reloaded.
        if (!styledUrl.equals(avatar.getTag(R.id.indexTag))) {
            GlideImageLoader.loadRoundedUrl(context,styledUrl,avatar);
            avatar.setTag(R.id.indexTag,styledUrl);
        }
        account.setText(group.getGroupId());
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first index whose sort key starts with the section character, or -1 when
        // none does. The scan is linear and case-sensitive.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortKey();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Gives the first sort-key character as an int code, which getPositionForSection compares
        // against.
        return items.get(position).getSortKey().charAt(0);
    }
    /**
     * 是否是可索引的名称
     */
    private boolean isIndexableName(String name) {
        String reg = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
        return name.matches(reg);
    }
}
