/*
 * Renders inspection records (InvestigationDetail) as ListView rows, reusing each row's ViewHolder
 * from the view tag. getView fills the address, a status label, the inspection date, a
 * colour-change description and a level name. The rectification deadline and inspector lines are
 * shown only when they hold text. Unknown enum keys fall back to fixed text instead of failing,
 * and each optional line sets its visibility in both branches so a recycled row never keeps the
 * previous row's state.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.enums.HouseColorChangeEnums;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;

import java.util.List;

public class FireCheckListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<InvestigationDetail> list;
    /**
     * Holder for the row being bound; reassigned on each getView call and meaningful only inside
     * it.
     */
    private ViewHolder mviewholder;

    public FireCheckListAdapter(Context context, List<InvestigationDetail> list) {
        this.listContainer = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_fire_inspection_list, null);
            mviewholder.tv_term_time = (TextView) convertView.findViewById(R.id.tv_term_time);
            mviewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mviewholder.tv_importance = (TextView) convertView.findViewById(R.id.tv_importance);
            mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mviewholder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);

            mviewholder.changeColorTypeView = (TextView) convertView.findViewById(R.id.tv_change_color_type);
            mviewholder.checkNameView = (TextView) convertView.findViewById(R.id.tv_check_name);

            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        InvestigationDetail model = list.get(position);
        String time = model.getInspectionDate();
        mviewholder.tv_title.setText(model.getAddress());
        // The prefix reads "Current status:" and is followed by the status text.
        mviewholder.tv_importance.setText("当前状态：" + model.getStatusStr());
        mviewholder.tv_time.setText(time);
        // A missing or unknown colour-change key yields null from getByKey, and the row then reads
        // "no change" instead of keeping text from a recycled row.
        HouseColorChangeEnums houseColorChangeEnums = HouseColorChangeEnums.getByKey(model.getColorChangeType());
        if (houseColorChangeEnums != null) {
            mviewholder.changeColorTypeView.setText(houseColorChangeEnums.getValue());
        } else {
            mviewholder.changeColorTypeView.setText("无变化");
        }

        String level = model.getColorLevel();
        // A level key unknown to HouseLevelEnums leaves tv_point empty; the text is applied
        // further down, after the optional lines are set.
        HouseLevelEnums levelEnums = HouseLevelEnums.getByKey(level);
        String exceptionName;
        if (levelEnums == null) {
            exceptionName = "";
        } else {
            exceptionName = levelEnums.getValue();
        }

        // isNotBlank is false for null, empty and whitespace-only values, so a deadline of only
        // spaces hides the line. Both branches set visibility because the row may be recycled from
        // one that showed a deadline.
        if (StringUtils.isNotBlank(model.getTermTime())) {
            mviewholder.tv_term_time.setVisibility(View.VISIBLE);
            mviewholder.tv_term_time.setText("整改期限：" + model.getTermTime());
        } else {
            mviewholder.tv_term_time.setVisibility(View.GONE);
        }

        // The inspector name follows the same rule: it is shown with its "Inspector:" prefix only
        // when it holds non-whitespace text, and hidden otherwise.
        if (StringUtils.isNotBlank(model.getCheckName())) {
            mviewholder.checkNameView.setVisibility(View.VISIBLE);
            mviewholder.checkNameView.setText("检查人:" + model.getCheckName());
        } else {
            mviewholder.checkNameView.setVisibility(View.GONE);
        }

        mviewholder.tv_point.setText(exceptionName);

        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_term_time;
        public TextView tv_title;
        public TextView tv_importance;
        public TextView tv_time;
        public TextView tv_point;
        public TextView changeColorTypeView;
        public TextView checkNameView;
    }
}
