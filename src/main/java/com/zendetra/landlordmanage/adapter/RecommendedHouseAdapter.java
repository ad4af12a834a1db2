/*
 * Binds HouseDetailBean listings to RecyclerView cards showing photo, address, monthly price and
 * distance from the given person location. Each bind installs a click listener that opens
 * TenantHouseDetailActivity with the bound bean passed as Serializable under the HOUSE_DETAIL
 * extra. Photos load through ImageLoader from Constant.getHTTP_FILE_URL() plus the bean's main
 * photo path, with a default drawable when that path is empty. getGaodeLatLng converts Baidu
 * coordinates to AMap ones and takes no part in binding.
 */
package com.zendetra.landlordmanage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.TenantHouseDetailActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.common.Constant;

import java.util.List;

public class RecommendedHouseAdapter extends RecyclerView.Adapter<RecommendedHouseAdapter.RecommendedHouseViewHolder> {
    Activity mContext;
    List<HouseDetailBean> mData;
    ImageLoader mImageLoader;
    /**
     * Reference point for every distance on the cards; it is set only in the constructor, as there
     * is no setter.
     */
    LatLng personLocaltion;

    public RecommendedHouseAdapter(TenantHouseDetailActivity context, @NonNull List<HouseDetailBean> clockList, LatLng location) {
        mContext = context;
        mData = clockList;
        mImageLoader = new ImageLoader(context);
        personLocaltion = location;
    }

    @NonNull
    @Override
    public RecommendedHouseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflating with a null parent drops the root's layout_* attributes from the item layout.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_recommended_house, null);
        RecommendedHouseViewHolder viewHolder = new RecommendedHouseViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendedHouseViewHolder holder, int i) {
        final HouseDetailBean item = mData.get(i);
        // A new listener is set on each bind and captures the final item, so a click opens the
        // record most recently bound to this holder.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("HOUSE_DETAIL", item);
                Intent intent = new Intent(mContext, TenantHouseDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // An empty main photo path shows the default home icon instead of starting a load.
        if (TextUtils.isEmpty(item.getMainPhoto())){
            holder.ivIcon.setImageResource(R.drawable.default_home_icon);
        }else {
            mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + item.getMainPhoto(), holder.ivIcon, mContext, true, false);
        }
        holder.tvTitle.setText(item.getAddress());
        // An empty price shows as ￥0/月; otherwise the raw price string sits between the currency
        // sign and the per-month suffix.
        holder.tvPrice.setText("￥" + (TextUtils.isEmpty(item.getPrice()) ? "0" : item.getPrice()) + "/月");
        // If either coordinate is empty, the card shows the unknown-distance text and no parsing
        // happens.
        if (TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLng())){
            holder.tvDistence.setText("距离未知");
        }else {
            LatLng latLng = new LatLng(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng()));
            // Casting the distance to int truncates it; for example, 152.9 becomes 152 before the
            // 米 suffix is added.
            int distance = (int)DistanceUtil.getDistance(personLocaltion, latLng);
            holder.tvDistence.setText("距你" + distance + "米");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class RecommendedHouseViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvPrice;
        TextView tvDistence;
        ImageView ivIcon;
        LinearLayout contentView;

        public RecommendedHouseViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvDistence = itemView.findViewById(R.id.tv_distance);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            contentView = itemView.findViewById(R.id.content);
        }
    }

    /**
     * Treats the point as Baidu coordinates and converts it into an AMap LatLng with
     * CoordinateConverter. Any exception from coord or convert is printed and null is returned, so
     * callers must handle null.
     */
    public com.amap.api.maps.model.LatLng getGaodeLatLng(double lat, double lng) {
        CoordinateConverter converter = new CoordinateConverter(mContext);
        converter.from(CoordinateConverter.CoordType.BAIDU);
        com.amap.api.maps.model.LatLng convert = null;
        try {
            converter.coord(new com.amap.api.maps.model.LatLng(lat, lng));
            convert = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convert;
    }
}
