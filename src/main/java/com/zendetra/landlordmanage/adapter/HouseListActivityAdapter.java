/*
 * Shows one of two kinds of record in a RecyclerView, chosen once by the mode given to the
 * constructor: mode 1 shows house listings and mode 2 shows tenant declarations. The mode picks
 * the row layout in onCreateViewHolder, the view ids the holder looks up, and the bean type each
 * row is cast to in onBindViewHolder. The list starts empty and is filled by setData. In mode 2,
 * the accept and reject choices from a row's dialog go back to the hosting HouseListActivity
 * through requestConfirm.
 */
package com.zendetra.landlordmanage.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.HouseListActivity;
import com.zendetra.landlordmanage.activity.TenantHouseDetailActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.TenatntDeclareBean;
import com.zendetra.landlordmanage.common.Constant;

import java.util.ArrayList;
import java.util.List;

public class HouseListActivityAdapter extends RecyclerView.Adapter<HouseListActivityAdapter.HouseListActivityViewHolder>{

    /**
     * The hosting activity. It is used for inflating rows, starting activities and showing
     * dialogs, and requestConfirm checks whether it is a HouseListActivity.
     */
    Activity mContext;
    /**
     * Holds both bean kinds through the HouseListEntity marker type, but in any given mode every
     * element must be of that mode's bean type, or the cast in onBindViewHolder fails.
     */
    List<HouseListEntity> mdata;
    /**
     * Set once in the constructor and never changed, so every row this adapter creates or binds
     * uses the same layout and binding branch.
     */
    int mode;
    private ImageLoader mImageLoader;

    /**
     * The position is read before the item is removed, because once it is gone the list can no
     * longer report where it was, and notifyItemRemoved needs that position to animate the right
     * row.
     */
    public  void  removeItem(TenatntDeclareBean item) {
        int index = mdata.indexOf(item);
        mdata.remove(item);
        notifyItemRemoved(index);
    }

    public HouseListActivityAdapter(Activity context,int mode){
        this.mContext = context;
        mdata = new ArrayList<>();
        this.mode = mode;
        mImageLoader = new ImageLoader(context);
    }

    @NonNull
    @Override
    public HouseListActivityViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        HouseListActivityViewHolder holder  = null;
        // Mode 2 gets the declaration layout. Mode 1 and any other value get the house layout. The
        // mode is also passed to the holder so it looks up the ids that belong to that layout.
        switch (mode){
            case 1:
                holder =  new HouseListActivityViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_for_house,viewGroup,false),mode);
                break;
            case 2:
                holder =  new HouseListActivityViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_for_declare_tentant_record,viewGroup,false),mode);
                break;
            default:
                holder =  new HouseListActivityViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.list_item_for_house,viewGroup,false),mode);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HouseListActivityViewHolder houseListActivityViewHolder, int i) {
        // Only modes 1 and 2 bind data; for any other mode, rows keep whatever the layout shows by
        // default.
        switch (mode){
            case 1:
                HouseDetailBean item = (HouseDetailBean) mdata.get(i);
                // Listings never show an organisation name or room number, so both views are
                // hidden on every bind.
                houseListActivityViewHolder.tv_org_name.setVisibility(View.GONE);
                houseListActivityViewHolder.tv_room_num.setVisibility(View.GONE);
                houseListActivityViewHolder.tv_address.setText(TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress());
                // An empty or null price falls back to "0", so the row reads "￥0/月" instead of
                // leaving the amount blank.
                houseListActivityViewHolder.tv_price.setText("￥"+(TextUtils.isEmpty(item.getPrice()) ? "0" : item.getPrice())+"/月");
                // The image address is the file base URL from Constant with the item's main photo
                // path appended.
                mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL()+item.getMainPhoto(), houseListActivityViewHolder.iv_house,mContext, true, false);
                if(StringUtils.isNotBlank(item.getAddDate())){
                    // Keeps only the text before the first space, so a value holding a date and a
                    // time shows only its date part.
                    houseListActivityViewHolder.tv_time.setText("发布时间:"+item.getAddDate().split(" ")[0]);
                    houseListActivityViewHolder.tv_time.setVisibility(View.VISIBLE);
                }else {
                    houseListActivityViewHolder.tv_time.setVisibility(View.GONE);
                }
                // The listener is set on every bind so it captures this position's item; a
                // recycled holder gets its old listener replaced.
                houseListActivityViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The whole bean travels in the extras under the key "HOUSE_DETAIL", which
                        // the detail screen has to read with that same key.
                        bundle.putSerializable("HOUSE_DETAIL", item);
                        Intent intent = new Intent(mContext, TenantHouseDetailActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 2:
                TenatntDeclareBean item1 = (TenatntDeclareBean) mdata.get(i);
                houseListActivityViewHolder.tv_address.setText("地址："+item1.getAddress());
                houseListActivityViewHolder.tv_name.setText("姓名"+item1.getName());
                // The view named for an ID card holds the mobile number here, and tapping it opens
                // the dialer with that number filled in, using ACTION_DIAL without placing the
                // call.
                houseListActivityViewHolder.tv_idcard.setText(item1.getMobile());
                houseListActivityViewHolder.tv_room_num.setText("房号："+item1.getRoomNum());
                houseListActivityViewHolder.tv_time.setText("申报时间："+item1.getAddDate());
                houseListActivityViewHolder.tv_idcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ item1.getMobile()));
                        mContext.startActivity(intent);
                    }
                });

                // The dialog maps "不同意" to result status 2 and "同意" to status 1. "取消" only
                // dismisses the dialog and sends nothing.
                houseListActivityViewHolder.tv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(mContext)
                                .setMessage("是否同意？")
                                .setNeutralButton("取消",null)
                                .setNegativeButton("不同意",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        requestConfirm(item1,2);
                                    }
                                }).setPositiveButton("同意",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestConfirm(item1,1);
                            }
                        }).show();
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mdata.size();
    }


    /**
     * Only the views that belong to the given mode are looked up; the rest stay null. For example,
     * a mode 1 holder has no tv_status, and a mode 2 holder has no iv_house.
     */
    public static class HouseListActivityViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_house;
        TextView tv_address;
        TextView tv_price;
        TextView tv_room_num;
        TextView tv_time;
        TextView tv_org_name;
        TextView tv_name;
        TextView tv_idcard;
        TextView tv_status;

        public HouseListActivityViewHolder(@NonNull View itemView,int mode) {
            super(itemView);
            if(mode == 1){
                iv_house = itemView.findViewById(R.id.iv_house);
                tv_address = itemView.findViewById(R.id.tv_address);
                tv_price = itemView.findViewById(R.id.tv_price);
                tv_room_num = itemView.findViewById(R.id.tv_room_num);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_org_name = itemView.findViewById(R.id.tv_org_name);
            }else if(mode == 2){
                tv_address = itemView.findViewById(R.id.tv_address);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_idcard = itemView.findViewById(R.id.tv_idcard);
                // In the declaration layout the room number view has the id tv_room, but it is
                // stored in the same field that mode 1 uses.
                tv_room_num = itemView.findViewById(R.id.tv_room);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_status = itemView.findViewById(R.id.tv_status);
            }
        }
    }

    /**
     * Keeps a reference to the caller's list instead of copying it, so later changes the caller
     * makes show up only after another notify call. Every row is redrawn.
     */
    public void setData(@NonNull List<HouseListEntity> list){
        mdata = list;
        notifyDataSetChanged();
    }

    /**
     * Forwards the choice only when the hosting activity is a HouseListActivity; in any other
     * activity the tap has no effect.
     */
    public void requestConfirm(TenatntDeclareBean item1,int resultStatus){
        if(mContext instanceof  HouseListActivity){
            ((HouseListActivity) mContext).requestConfirm(item1,resultStatus);
        }
    }

    /**
     * An empty marker type, so that house beans and declaration beans can share one list.
     */
    public interface HouseListEntity{

    }
}
