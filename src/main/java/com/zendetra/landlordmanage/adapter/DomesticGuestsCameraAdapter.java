/*
 * Shows guest records from a camera scan as editable rows, one per HotelDomesticGuest, inflated
 * from item_domestic_list. getView caches the row's views in a ViewHolder stored as the row tag.
 * It then fills text, edit fields, sex and nation labels and the ID photo from the guest at that
 * position. SexEnums and NationEnums turn the codes into display text, and a blank photo string
 * falls back to a bundled drawable. Several views get the row position as their tag, so click
 * handlers outside this adapter can tell which guest a tap refers to.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HotelDomesticGuest;
import com.zendetra.landlordmanage.enums.NationEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;

import java.util.List;

/**
 * 摄像头扫描入住人员信息
 */
public class DomesticGuestsCameraAdapter extends BaseAdapter {

    /**
     * Used for the resource lookup when the placeholder photo is needed.
     */
    private Context mContext;
    private LayoutInflater listContainer;
    private List<HotelDomesticGuest> list;
    /**
     * Reassigned on every getView call; it only points at the holder of the row being bound.
     */
    private ViewHolder mviewholder;

    public DomesticGuestsCameraAdapter(Context context, List<HotelDomesticGuest> tempList) {
        listContainer = LayoutInflater.from(context);
        list = tempList;
        mContext=context;
    }

    @Override
    public int getCount() {

        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {

        return list == null ? null : list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        // The position serves as the row id.
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mviewholder = new ViewHolder();
            // The row is inflated with a null parent, so the item layout's root layout parameters
            // are not resolved against the list; the lint warning for this is suppressed on the
            // method.
            convertView = listContainer.inflate(R.layout.item_domestic_list, null);
            mviewholder.ll_sex = (LinearLayout) convertView.findViewById(R.id.ll_sex);
            mviewholder.ll_volk = (LinearLayout) convertView.findViewById(R.id.ll_volk);
            mviewholder.tv_birth = (TextView) convertView.findViewById(R.id.tv_birth);
            mviewholder.tv_checkindate = (TextView) convertView.findViewById(R.id.tv_checkindate);
            mviewholder.et_name = (EditText) convertView.findViewById(R.id.et_name);
            mviewholder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            mviewholder.tv_volk = (TextView) convertView.findViewById(R.id.tv_volk);
            mviewholder.et_address = (EditText) convertView.findViewById(R.id.et_address);
            mviewholder.et_idcard = (EditText) convertView.findViewById(R.id.et_idcard);
            mviewholder.iv_idcard = (ImageView) convertView.findViewById(R.id.iv_idcard);
            mviewholder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            mviewholder.tv_fh = (TextView) convertView.findViewById(R.id.tv_fh);
            mviewholder.et_mobile = (EditText) convertView.findViewById(R.id.et_mobile);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        HotelDomesticGuest temp = list.get(position);
        mviewholder.tv_fh.setText( temp.getFh());
        mviewholder.tv_birth.setText(temp.getCsrq());
        String rzsj=temp.getRzsj();
        // Both branches set the text, so a recycled row does not keep the check-in date of an
        // earlier guest when getRzsj() is null.
        if (rzsj!=null){
            mviewholder.tv_checkindate.setText(rzsj);
        }else{
            mviewholder.tv_checkindate.setText(null);
        }

        // Setting the edit fields on each bind replaces anything typed into a recycled row, and
        // this adapter writes no edits back to the guest.
        mviewholder.et_name.setText(temp.getXm());
        mviewholder.et_address.setText(temp.getZz());
        mviewholder.et_idcard.setText(temp.getZjhm());
        mviewholder.et_mobile.setText(temp.getLxdh());

        SexEnums sexEnums = SexEnums.getByKey(temp.getXb());
        // A null lookup result clears the label instead of leaving the value of an earlier guest.
        if (sexEnums!=null){
            mviewholder.tv_sex.setText(sexEnums.getValue());
        }else{
            mviewholder.tv_sex.setText(null);
        }

        NationEnums nationEnums = NationEnums.getByKey(temp.getMz());
        if (nationEnums!=null){
            mviewholder.tv_volk.setText(nationEnums.getValue());
        }else{
            mviewholder.tv_volk.setText(null);
        }
        String picStr = temp.getPicString();
        // isNotBlank treats null, empty and whitespace-only strings alike, so any of them shows
        // the placeholder.
        if(StringUtils.isNotBlank(picStr)){
            // The photo string is decoded on every bind, including when a row scrolls back into
            // view.
            mviewholder.iv_idcard.setImageBitmap(ReadImgToBinary.stringtoBitmap(temp.getPicString()));
        }else{
            // The cast to BitmapDrawable holds only while head_portrait_photo resolves to a bitmap
            // drawable; another drawable type would throw ClassCastException.
            Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.head_portrait_photo);
            BitmapDrawable bd = (BitmapDrawable) mDrawable;
            mviewholder.iv_idcard.setImageBitmap(bd.getBitmap());
        }
        // Position tags are refreshed on each bind, so a handler that reads them after recycling
        // gets the current row, not the one the view was first created for.
        mviewholder.tv_birth.setTag(position);
        mviewholder.tv_checkindate.setTag(position);
        mviewholder.ll_sex.setTag(position);
        mviewholder.ll_volk.setTag(position);
        mviewholder.iv_idcard.setTag(position);
        mviewholder.iv_delete.setTag(position);
        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_fh;
        public LinearLayout ll_sex;
        public LinearLayout ll_volk;
        public TextView tv_birth;
        public TextView tv_checkindate;
        public EditText et_name;
        public EditText et_address;
        public EditText et_idcard;
        public EditText et_mobile;
        public ImageView iv_idcard;
        public ImageView iv_delete;
        public TextView tv_sex;
        public TextView tv_volk;
    }
}
