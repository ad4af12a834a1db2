/*
 * Own BaseAdapter for the house inspection list, inflating item_house_list rows and binding
 * HouseDetailBean fields into a ViewHolder kept in each row's tag. The colour level picks a
 * drawable by name through HouseLevelEnums, falling back to colorlevel_0 when the level matches no
 * entry. Owner and mobile fall back to empty text. The QR code icon is shown only when the bean
 * has a QR code, and the status reads "已检查" only when a house id is present. Every branch sets its
 * view, so a recycled row never keeps the previous house's values.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;

import java.util.List;

/**
 * 房屋检查.
 * 
 */
public class HouseInsprctorListAdapter extends BaseAdapter {
    // 上下文
    private Context mContext;
    // 自定义控件集合
    private List<HouseDetailBean> list;
    private LayoutInflater listContainer;
    // 自定义控件
    private ViewHolder mviewholder;

    /**
     * 自定义控件集合
     * 
     */
    public final class ViewHolder {
        public ImageView iv_level, iv_stars, iv_qrcode;
        public TextView tv_mobile, tv_name, tv_address, tv_status;
    }

    public HouseInsprctorListAdapter(Context context, List<HouseDetailBean> list) {
        listContainer = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_house_list, null);
            mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            mviewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            mviewholder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            mviewholder.iv_qrcode = (ImageView) convertView.findViewById(R.id.iv_qrcode);
            mviewholder.iv_stars = (ImageView) convertView.findViewById(R.id.iv_stars);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }
        HouseDetailBean houseDetailBean = list.get(position);
        // getImg() gives a drawable resource name, which getIdentifier resolves at run time in
        // this app's package, so each level image must exist under that name in the drawable
        // resources.
        HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(houseDetailBean.getColorLevel());
        if (houseLevelEnums != null) {
            int id = mContext.getResources()
                    .getIdentifier(houseLevelEnums.getImg(), "drawable", mContext.getPackageName());
            mviewholder.iv_level.setImageResource(id);
        } else {
            mviewholder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.colorlevel_0));
        }
        if (StringUtils.isNotBlank(houseDetailBean.getHouseOwner())) {
            mviewholder.tv_name.setText(houseDetailBean.getHouseOwner());
        } else {
            mviewholder.tv_name.setText("");
        }
        if (StringUtils.isNotBlank(houseDetailBean.getMobile())) {
            mviewholder.tv_mobile.setText("" + houseDetailBean.getMobile());
        } else {
            mviewholder.tv_mobile.setText("");
        }
        // The position is stored on the mobile view, so a click handler reading the tag can find
        // which house the number belongs to.
        mviewholder.tv_mobile.setTag(position);
        mviewholder.tv_address.setText("" + houseDetailBean.getAddress());
        if (StringUtils.isNotBlank(houseDetailBean.getQrcode())) {
            mviewholder.iv_qrcode.setVisibility(View.VISIBLE);
        } else {
            mviewholder.iv_qrcode.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(houseDetailBean.getHouseId())) {
            mviewholder.tv_status.setText("已检查");
        } else {
            mviewholder.tv_status.setText("");
        }
        return convertView;
    }
}
