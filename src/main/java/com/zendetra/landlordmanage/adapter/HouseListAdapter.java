/*
 * Fills a ListView with house rows. For each house it shows the owner, phone number and address, a
 * colour-level badge, markers for a QR code, a building flag and party membership, and a star
 * rating based on the house's points. Row views are reused through the standard convertView and
 * ViewHolder tag pattern. Several child views are tagged with the row position so that code
 * reading those tags can tell which house was touched.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.List;

public class HouseListAdapter extends BaseAdapter {

    private LayoutInflater listContainer;//视图容器
    /**
     * Shared across all calls and reassigned on every getView call, so it only points at the
     * holder of the row currently being built.
     */
    private ViewHolder mviewholder;
    private List<HouseDetailBean> list;
    private Context mContext;

    public HouseListAdapter(Context context, List<HouseDetailBean> list) {
        this.listContainer = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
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
        // A new view is inflated and its children looked up only when there is no recycled view; a
        // recycled view already carries its holder in the tag set below.
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_house_list, null);
            mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            mviewholder.ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
            mviewholder.ll_mobile = (LinearLayout) convertView.findViewById(R.id.ll_mobile);
            mviewholder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            mviewholder.iv_qrcode = (ImageView) convertView.findViewById(R.id.iv_qrcode);
            mviewholder.iv_stars = (ImageView) convertView.findViewById(R.id.iv_stars);
            mviewholder.iv_build = (ImageView) convertView.findViewById(R.id.iv_build);
            mviewholder.iv_member = (ImageView) convertView.findViewById(R.id.iv_member);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        HouseDetailBean houseDetailBean = list.get(position);

        // Looks up the level badge by converting the enum's image name into a drawable resource id
        // at runtime. An unknown level gets the colorlevel_0 drawable.
        HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(houseDetailBean.getColorLevel());
        if (houseLevelEnums != null){
            int i = mContext.getResources().getIdentifier(houseLevelEnums.getImg(),"drawable",mContext.getPackageName());
            mviewholder.iv_level.setImageResource(i);
        }else {
            mviewholder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.colorlevel_0));
        }


        if (StringUtils.isNotBlank(houseDetailBean.getHouseOwner())) {
            mviewholder.tv_name.setText(houseDetailBean.getHouseOwner());
        } else {
            mviewholder.tv_name.setText("");
        }

        if (StringUtils.isNotBlank(houseDetailBean.getMobile())) {
            mviewholder.tv_mobile.setText(houseDetailBean.getMobile() + "");
        } else {
            mviewholder.tv_mobile.setText("");
        }

        // The position is stored on these views so a click handler reading the tag can find the
        // house in the list.
        mviewholder.tv_mobile.setTag(position);
        mviewholder.ll_mobile.setTag(position);
        mviewholder.ll_name.setTag(position);


        mviewholder.tv_address.setText(houseDetailBean.getAddress() + "");

        // The QR code icon appears only when the house has a non-blank QR code value.
        if (StringUtils.isNotBlank(houseDetailBean.getQrcode())) {
            mviewholder.iv_qrcode.setVisibility(View.VISIBLE);
        } else {
            mviewholder.iv_qrcode.setVisibility(View.GONE);
        }


        // The flag counts only when it is exactly "1". INVISIBLE, unlike GONE, keeps the icon's
        // space so the row layout does not shift.
        if ("1".equals(houseDetailBean.getIsInfractBuild()))
            mviewholder.iv_build.setVisibility(View.VISIBLE);
        else
            mviewholder.iv_build.setVisibility(View.INVISIBLE);

        if ("1".equals(houseDetailBean.getIsPartyMember()))
            mviewholder.iv_member.setVisibility(View.VISIBLE);
        else
            mviewholder.iv_member.setVisibility(View.INVISIBLE);
        // The bands below map points to stars: under 75 shows no stars, 75–84 three, 85–94 four,
        // and 95 or above five. For example, 88 shows four stars. Every branch sets visibility,
        // because a recycled row may still carry the previous house's setting.
        int point = ObjectUtil.strToInt(houseDetailBean.getPoint(),0);
        mviewholder.iv_stars.setTag(position);
        if (point < 75) {
            mviewholder.iv_stars.setVisibility(View.GONE);
        } else if (point >= 75 && point < 85) {
            mviewholder.iv_stars.setVisibility(View.VISIBLE);
            mviewholder.iv_stars.setImageDrawable(mContext.getResources().getDrawable(R.drawable.three_stars));
        } else if (point >= 85 && point < 95) {
            mviewholder.iv_stars.setVisibility(View.VISIBLE);
            mviewholder.iv_stars.setImageDrawable(mContext.getResources().getDrawable(R.drawable.four_stars));
        } else {
            mviewholder.iv_stars.setVisibility(View.VISIBLE);
            mviewholder.iv_stars.setImageDrawable(mContext.getResources().getDrawable(R.drawable.five_stras));
        }

        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_address;
        public TextView tv_name;
        public TextView tv_mobile;
        public LinearLayout ll_name;
        public LinearLayout ll_mobile;
        public ImageView iv_level;
        public ImageView iv_qrcode;
        public ImageView iv_stars;
        public ImageView iv_build;
        public ImageView iv_member;
    }
}
