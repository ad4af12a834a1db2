/*
 * Binds one face comparison record to a row of item_face_list: the photo, the name with an
 * optional room, a coloured status line, the remark and the time. When its context is
 * ComparisonResultsActivity, rows become clickable and failed results show their comparison count.
 * ComparisonResultsFragment and FaceList2Activity both use it and respond to the child clicks it
 * registers.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.SXTFaceBean;
import com.zendetra.landlordmanage.common.Constant;

public class FaceAdapter extends BaseQuickAdapter<SXTFaceBean, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, SXTFaceBean item) {

        ImageView image=helper.getView(R.id.icon);
        // Here the photo URL always gets the file server base in front. A placeholder image is
        // shown when the URL is empty.
        if(!TextUtils.isEmpty(item.getUrl())) {
            imageLoader.DisplayImage(Constant.getHTTP_FILE_URL()+item.getUrl(), image, (Activity) mContext , true, false);
        }else{
            helper.setImageResource(R.id.icon, R.drawable.default_person_photo);
        }

            String num="（比对次数"+item.getNum()+"次)";
            if(mContext instanceof ComparisonResultsActivity){
                helper.addOnClickListener(R.id.itemview);
            }


            String name;
            // Result 2 with a name shows the name as a suspected match for a stranger. For any
            // result, a missing name shows stranger alone.
            if(TextUtils.equals("2",item.getResult())) {
                if(TextUtils.isEmpty(item.getName()))name="姓名：陌生人";
                else name = "姓名：陌生人(疑似：" + item.getName() + ")";
            } else{
                if(TextUtils.isEmpty(item.getName()))name="姓名：陌生人";
                else name = "姓名：" + item.getName();
            }
            // The room number is appended only when present, after two spaces.
            if(!TextUtils.isEmpty(item.getRoomNum()))name+="  "+item.getRoomNum()+"房间";
            helper.addOnClickListener(R.id.icon)
                    .setText(R.id.tv_name, name);

            String text;
            if(mContext instanceof ComparisonResultsActivity){
                if(TextUtils.equals("1",item.getResult())){
                    text= "状态：比对成功";
                }else{
                    text= "状态：比对失败"+num;
                }
            }else{
                if(TextUtils.equals("1",item.getResult())){
                    text= "状态：比对成功";
                }else{
                    text= "状态：比对失败";
                }
            }


            SpannableString strTitle = new SpannableString(text);
            // The colour covers characters 3 to 6. The text starts with a three-character label,
            // so the span is exactly the four-character status word, and any appended count stays
            // uncoloured. It is green for result 1 and red otherwise.
            strTitle.setSpan(new ForegroundColorSpan(TextUtils.equals("1",item.getResult())?
                            mContext.getResources().getColor(R.color.green):
                            mContext.getResources().getColor(R.color.red)), 3,7,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.tv_mobile,strTitle);

            helper.setText(R.id.tv_remark, TextUtils.isEmpty(item.getRemark())?"备注：":"备注："+item.getRemark())
                    .setText(R.id.tv_time, TextUtils.isEmpty(item.getRecordDate())?"时间：":"时间："+item.getRecordDate());
    }

    /**
     * Created once when the adapter is built and reused for every row it binds.
     */
    ImageLoader imageLoader=new ImageLoader(mContext);
    public FaceAdapter() {
        super(R.layout.item_face_list);
    }
}
