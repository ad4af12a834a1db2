/*
 * Binds each face-record bean to one row of item_face_list. The row gets a photo, taken from the
 * bean's picture URI or a default image, and a status line whose color depends on the record type.
 * It also gets text for the name, room, remark and time. A picture path without "http" is prefixed
 * with the file server base, and taps on the photo are reported to the adapter's item-child click
 * listener.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.SXTFaceBean;
import com.zendetra.landlordmanage.common.Constant;

public class GuiJiAdapter extends BaseQuickAdapter<SXTFaceBean,BaseViewHolder> {
    ImageLoader imageLoader;


    public GuiJiAdapter() {
        super(R.layout.item_face_list);
        // One ImageLoader is created here and shared by every row that convert binds.
        imageLoader = new ImageLoader(mContext);

    }


    @Override
    protected void convert(BaseViewHolder helper, SXTFaceBean item) {
        ImageView image = helper.getView(R.id.icon);
        if (!TextUtils.isEmpty(item.getPicUri())) {
            String url = item.getPicUri();
            // A relative path such as "a/b.jpg" becomes Constant.getHTTP_FILE_URL() + "a/b.jpg";
            // any URI containing "http" is used as it is.
            if (!item.getPicUri().contains("http")) {
                url =Constant.getHTTP_FILE_URL()+url;
            }
            // The cast requires mContext to be an Activity, so this adapter must be shown inside
            // an Activity.
            imageLoader.DisplayImage(url,image,(Activity) mContext,true,false);
        } else {
            helper.setImageResource(R.id.icon, R.drawable.default_person_photo);
        }
        // The tag holds the raw picture URI, not the prefixed URL passed to the loader.
        image.setTag(item.getPicUri());

        String result;
        // Only a type of exactly "1" counts as success; any other value, null included, takes the
        // failure text.
        if (TextUtils.equals("1",item.getType())) {
            result = "状态："+"比对成功";
        } else {
            result = "状态："+"比对失败";
        }
        SpannableString strTitle = new SpannableString(result);
        // Both status strings are 7 characters long, so span 3 to 7 colors the last four
        // characters after the three-character label, green for type "1" and red otherwise.
        strTitle.setSpan(new ForegroundColorSpan(TextUtils.equals("1",item.getType())? mContext.getResources().getColor(R.color.green) : mContext.getResources().getColor(R.color.red)), 3, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_mobile, strTitle);

        // Registering the icon makes photo taps reach the listener set in GuiJiListActivity; the
        // room suffix is added only when a name exists and the room is non-empty.
        helper.addOnClickListener(R.id.icon)
                .setText(R.id.tv_name, TextUtils.isEmpty(item.getpName()) ? "姓名：陌生人" : "姓名："+item.getpName() + (TextUtils.isEmpty(item.getRoomNum()) ? "" : ("  " + item.getRoomNum() + "房间")))
                .setText(R.id.tv_remark,TextUtils.isEmpty(item.geteName()) ? "备注：" : "备注："+item.geteName())
                .setText(R.id.tv_time, TextUtils.isEmpty(item.getAlarmTime()) ? "时间：" : "时间："+item.getAlarmTime())
        ;
    }


}
