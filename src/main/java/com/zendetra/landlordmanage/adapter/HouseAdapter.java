/*
 * Binds HouseDetailBean rows into list_item_for_house1 through SimpleBaseAdapter, which supplies
 * getItem, the context field and the ViewHolder helpers. Each row shows the address, area name, a
 * price range and a main photo. Tapping a row opens HouseDetailActivity with the bean as the
 * "HOUSE_DETAIL" extra. The context must be a MainActivity, since it is cast to one to fill
 * tv_diqu from the bean's org code.
 */
package com.zendetra.landlordmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.HouseDetailActivity;
import com.zendetra.landlordmanage.activity.MainActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;

import java.util.List;

public class HouseAdapter extends SimpleBaseAdapter<HouseDetailBean> {

    private ImageLoader mImageLoader;

    List<OrgDetail> org;
    public HouseAdapter(Context context, List<HouseDetailBean> data) {
        super(context, data);
        // Reads this.context, which the super constructor call just above has set.
        org = CommonInfo.getOrgList((Activity)this.context);
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_house1;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final HouseDetailBean mHouseDetail = (HouseDetailBean) getItem(position);
        holder.setText(R.id.tv_address, TextUtils.isEmpty(mHouseDetail.getAddress()) ? "" : mHouseDetail.getAddress());
        holder.setText(R.id.tv_area_name, TextUtils.isEmpty(mHouseDetail.getAreaName()) ? "" : mHouseDetail.getAreaName());
        // A blank end of the range becomes "0": price "800" with a blank maxprice shows "800-0元".
        holder.setText(R.id.tv_price, (StringUtils.isNotBlank(mHouseDetail.getPrice()) ? mHouseDetail.getPrice() : "0") + "-"
                + (StringUtils.isNotBlank(mHouseDetail.getMaxprice()) ? mHouseDetail.getMaxprice() : "0") + "元");

        // The listener is set on every bind, so a recycled row opens the bean it now shows, not
        // the one it was first bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HouseDetailActivity.class);
                intent.putExtra("HOUSE_DETAIL", mHouseDetail);
                context.startActivity(intent);
            }
        });
        if (StringUtils.isNotBlank(mHouseDetail.getMainPhoto())) {
            mImageLoader
                    .DisplayImage(Constant.getHTTP_FILE_URL() + mHouseDetail.getMainPhoto(),
                            (ImageView) holder.getView(R.id.iv_house), (Activity) context, true, false);
        } else {
            // Without a main photo, the row shows the colorlevel_0 drawable.
            holder.setImageResource(R.id.iv_house, R.drawable.colorlevel_0);
        }
        ((MainActivity)context).setDiquTest2(mHouseDetail.getOrgCode(), (TextView)holder.getView(R.id.tv_diqu));
        return convertView;
    }
}
