/*
 * Shows guest records read by the phone's NFC scan as list rows, one per HotelDomesticGuest,
 * inflated from item_domestic_nfc_list. Unlike the camera list, name, address and ID number are
 * read-only TextViews here, and only the mobile number is an EditText. getView caches views in a
 * ViewHolder kept as the row tag, then binds text, sex and nation labels and the ID photo from the
 * guest at that position. Row positions are stored as tags on the clickable views, so handlers
 * elsewhere can map a tap back to a guest.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
 * 手机NFC扫描入住人员信息
 */
public class DomesticGuestsNfcAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater listContainer;
    private List<HotelDomesticGuest> list;
    /**
     * Refers only to the holder of the row being bound; each getView call replaces it.
     */
    private ViewHolder mviewholder;

    public DomesticGuestsNfcAdapter(Context context, List<HotelDomesticGuest> tempList) {
        listContainer = LayoutInflater.from(context);
        list = tempList;
        mContext=context;
    }

    @Override
    public int getCount() {

        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {

        return list == null ? null : list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {

        // Row ids are plain positions.
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_domestic_nfc_list, null);
            mviewholder.ll_sex = (LinearLayout) convertView.findViewById(R.id.ll_sex);
            mviewholder.ll_volk = (LinearLayout) convertView.findViewById(R.id.ll_volk);
            mviewholder.tv_birth = (TextView) convertView.findViewById(R.id.tv_birth);
            mviewholder.tv_checkindate = (TextView) convertView.findViewById(R.id.tv_checkindate);
            mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mviewholder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            mviewholder.tv_volk = (TextView) convertView.findViewById(R.id.tv_volk);
            mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            mviewholder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
            mviewholder.iv_idcard = (ImageView) convertView.findViewById(R.id.iv_idcard);
            mviewholder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            mviewholder.et_mobile = (EditText) convertView.findViewById(R.id.et_mobile);
            mviewholder.tv_fh = (TextView) convertView.findViewById(R.id.tv_fh);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        HotelDomesticGuest temp = list.get(position);
        mviewholder.tv_birth.setText(temp.getCsrq());
        String rzsj=temp.getRzsj();
        // A null getRzsj() clears the text through setText(null), which has the same effect as the
        // explicit null branch in the camera adapter.
        mviewholder.tv_checkindate.setText(rzsj);
        mviewholder.tv_name.setText(temp.getXm());
        mviewholder.tv_address.setText(temp.getZz());
        mviewholder.tv_idcard.setText(temp.getZjhm());
        // The mobile EditText is rewritten on each bind, so unsaved typed input is replaced when
        // the row is recycled.
        mviewholder.et_mobile.setText(temp.getLxdh());

        SexEnums sexEnums = SexEnums.getByKey(temp.getXb());
        // A code without a matching SexEnums entry gives a null result here and an empty label.
        if (sexEnums!=null){
            mviewholder.tv_sex.setText(sexEnums.getValue());
        }else{
            mviewholder.tv_sex.setText(null);
        }

        NationEnums nationEnums = NationEnums.getByKey(temp.getMz());
        // As with sex, a null nation lookup clears the label so a recycled row shows no earlier
        // value.
        if (nationEnums!=null){
            mviewholder.tv_volk.setText(nationEnums.getValue());
        }else{
            mviewholder.tv_volk.setText(null);
        }
        String picStr = temp.getPicString();
        // Null, empty or whitespace-only photo strings clear the image instead of showing a
        // placeholder, so a recycled row never keeps another guest's photo.
        if(StringUtils.isNotBlank(picStr)){
            mviewholder.iv_idcard.setImageBitmap(ReadImgToBinary.stringtoBitmap(temp.getPicString()));
        }else{
            mviewholder.iv_idcard.setImageBitmap(null);
        }
        mviewholder.tv_fh.setText(temp.getFh());
        // Positions go on the clickable views each time the row is bound, so a recycled row
        // reports its current index.
        mviewholder.tv_birth.setTag(position);
        mviewholder.tv_checkindate.setTag(position);
        mviewholder.ll_sex.setTag(position);
        mviewholder.ll_volk.setTag(position);
        mviewholder.iv_idcard.setTag(position);
        mviewholder.iv_delete.setTag(position);
        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout ll_sex;
        public LinearLayout ll_volk;
        public TextView tv_birth;
        public TextView tv_checkindate;
        public TextView tv_name;
        public TextView tv_address;
        public TextView tv_idcard;
        public EditText et_mobile;
        public TextView tv_fh;
        public ImageView iv_idcard;
        public ImageView iv_delete;
        public TextView tv_sex;
        public TextView tv_volk;
    }

}
