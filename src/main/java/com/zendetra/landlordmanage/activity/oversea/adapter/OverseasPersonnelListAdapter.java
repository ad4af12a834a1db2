/*
 * Binds OverseasPersonnel records to rows that show document number, sex, English given name and
 * surname, country, and a date-only apply time. The optional type, set only by the three-argument
 * constructor, decides which action label a row shows. With "1", the change label appears when the
 * record's CANEDIT is "1". With "2", the exit label always appears. Any other type hides both. A
 * shown label carries its row position as its tag. Every field and both visibilities are written
 * on every bind, because rows are recycled through a ViewHolder held in the row tag.
 */
package com.zendetra.landlordmanage.activity.oversea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.crj.OverseasPersonnel;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.List;

public class OverseasPersonnelListAdapter extends BaseAdapter{

    private LayoutInflater listContainer;// 视图容器
    private List<OverseasPersonnel> list;// 列表项
    private ViewHolder mviewholder;
    /**
     * Stays null with the two-argument constructor, which leads into the branch that hides both
     * action labels.
     */
    private String type;

    public OverseasPersonnelListAdapter(Context context, List<OverseasPersonnel> apply_list) {
        this.listContainer = LayoutInflater.from(context);
        this.list = apply_list;
    }

    public OverseasPersonnelListAdapter(Context context, List<OverseasPersonnel> apply_list, String type) {
        this.listContainer = LayoutInflater.from(context);
        this.list = apply_list;
        this.type=type;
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
        // A row is inflated and its views looked up only once; a reused row gets them from its
        // tag.
        if (convertView == null) {
            mviewholder = new ViewHolder();
            // 获取布局视图
            convertView = listContainer.inflate(R.layout.item_overseas_personnel, null);
            mviewholder.tv_no = (TextView)convertView.findViewById(R.id.tv_no);
            mviewholder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            mviewholder.tv_address= (TextView)convertView.findViewById(R.id.tv_address);
            mviewholder.tv_change= (TextView)convertView.findViewById(R.id.tv_change);
            mviewholder.tv_exit=(TextView)convertView.findViewById(R.id.tv_exit);
            mviewholder.tv_ywm=(TextView)convertView.findViewById(R.id.tv_ywm);
            mviewholder.tv_ywx=(TextView)convertView.findViewById(R.id.tv_ywx);
            mviewholder.tv_sex = (TextView)convertView.findViewById(R.id.tv_sex);

            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        OverseasPersonnel op = list.get(position);
        // Reformats the apply date from the date-time pattern to the date-only pattern passed in.
        String time = ObjectUtil.stringToStr(op.getAPPLDATE(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        if(StringUtils.isNotBlank(op.getPASSNO())){
            // Puts a label before the document number; a blank value clears the text instead, so a
            // reused row shows nothing stale.
            mviewholder.tv_no.setText("证件号"+op.getPASSNO());
        }
        else{
            mviewholder.tv_no.setText("");
        }

        if(StringUtils.isNotBlank(op.getCSEX())){
            // Wraps the sex in full-width parentheses.
            mviewholder.tv_sex.setText("（"+op.getCSEX()+"）");
        }
        else{
            mviewholder.tv_sex.setText("");
        }
        if(StringUtils.isNotBlank(op.getENGIVENAME())){
            mviewholder.tv_ywm.setText(op.getENGIVENAME());
        }
        else{
            mviewholder.tv_ywm.setText("");
        }
        if(StringUtils.isNotBlank(op.getENSURNAME())){
            mviewholder.tv_ywx.setText(op.getENSURNAME());
        }
        else{
            mviewholder.tv_ywx.setText("");
        }

        mviewholder.tv_time.setText(time);
        // The country is set as it is, without a blank check.
        mviewholder.tv_address.setText(op.getCCOUNTRY());
        if("1".equals(type)){
            if("1".equals(op.getCANEDIT())){
                // The tag carries this row's index on the label itself.
                mviewholder.tv_change.setTag(position);
                mviewholder.tv_change.setVisibility(View.VISIBLE);
                mviewholder.tv_exit.setVisibility(View.GONE);
            }
            else{
                // Both visibilities are set in every branch, because a recycled row may still have
                // either label showing.
                mviewholder.tv_change.setVisibility(View.GONE);
                mviewholder.tv_exit.setVisibility(View.GONE);
            }

        }
        else if("2".equals(type)){
            // The exit label is tagged with the position, and the change label is hidden.
            mviewholder.tv_exit.setTag(position);
            mviewholder.tv_change.setVisibility(View.GONE);
            mviewholder.tv_exit.setVisibility(View.VISIBLE);
        }
        else{
            mviewholder.tv_change.setVisibility(View.GONE);
            mviewholder.tv_exit.setVisibility(View.GONE);
        }

        return convertView;
    }


    public final class ViewHolder {
        public TextView tv_no;  //证件号
        public TextView tv_time;    //登记时间
        public TextView tv_address; //国家
        public TextView tv_change;  //变更
        public TextView tv_exit;    //离境
        public TextView tv_ywx; //英文姓
        public TextView tv_ywm; //英文名
        public TextView tv_sex; //性别
    }
}
