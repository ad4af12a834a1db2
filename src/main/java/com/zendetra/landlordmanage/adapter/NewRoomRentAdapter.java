/*
 * Fills rows of item_roomrent_list2 with RoomRentMsg records through SimpleBaseAdapter. Items come
 * from getItem, the layout from getItemResource, and the holder fetches child views by id.
 * getItemView always hides the extra block, room number and people count, turns code strings of
 * the record into labels and visibility, and tags the register, change-room and mobile views with
 * the row position. countList, set through setCountList, is read only by setExtraView, which fills
 * the per-room count, room label and relation for a matching room number.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomRentCountBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.utils.DateUtil;

import java.util.List;

public class NewRoomRentAdapter extends SimpleBaseAdapter{

    /**
     * Per-room counts that setExtraView iterates directly, so they must be set before it runs.
     */
    private List<RoomRentCountBean> countList;

    public void setCountList(List<RoomRentCountBean> countList) {
        this.countList = countList;
    }

    @Override
    public int getItemResource() {
        return R.layout.item_roomrent_list2;
    }

    /**
     * data is handed to SimpleBaseAdapter untyped; getItemView casts each item to RoomRentMsg, so
     * the list must hold only that type.
     */
    public NewRoomRentAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        RoomRentMsg model = (RoomRentMsg) getItem(position);

        // ll_extra, tv_roomnum and tv_peoplenum are hidden on every bind, so rows from this
        // adapter never show the room-level fields.
        holder.getView(R.id.ll_extra).setVisibility(View.GONE);
        // Only the exact relation value "3" shows tv_is_kid; null, blank or any other value hides
        // it.
        if(StringUtils.isNotBlank(model.getPeopleRelation())&&("3").equals(model.getPeopleRelation())){
            holder.getView(R.id.tv_is_kid).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_is_kid).setVisibility(View.GONE);
        }
        holder.getView(R.id.tv_roomnum).setVisibility(View.GONE);
        holder.getView(R.id.bt_register).setTag(position);      // 设置tag
        holder.getView(R.id.bt_changeroom).setTag(position);    // 设置tag

        String time = DateUtil.stringToStr(model.getCheckinDate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
        holder.setText(R.id.tv_time, time);

        holder.setText(R.id.tv_name, model.getName());
        String  sex = model.getSex();
        // Sex code "1" gives the male label and "2" the female label; blank or any other code
        // writes an empty string, which clears the text of a reused row.
        if(StringUtils.isBlank(sex)){
            holder.setText(R.id.tv_sex, "");
        }else if(sex.equals("1")){
            holder.setText(R.id.tv_sex, "性别：男");
        }else if(sex.equals("2")){
            holder.setText(R.id.tv_sex, "性别：女");
        }else{
            holder.setText(R.id.tv_sex, "");
        }
        // Any getIsHouseOwner value other than "0" or "2" clears tv_people_type so a reused row
        // shows nothing stale.
        if(("0").equals(model.getIsHouseOwner())) {
            holder.setText(R.id.tv_people_type, "流动人口");
        } else if(("2").equals(model.getIsHouseOwner())) {
            holder.setText(R.id.tv_people_type, "本地人口");
        } else {
            holder.setText(R.id.tv_people_type, "");
        }
        // A blank id card value shows the 暂无 placeholder instead of an empty field.
        if(StringUtils.isNotBlank(model.getIdCardValue())){
            holder.setText(R.id.tv_idcard, model.getIdCardValue());
        }else{
            holder.setText(R.id.tv_idcard, "暂无");
        }
        holder.setText(R.id.tv_mobile, model.getMobile());
        holder.getView(R.id.tv_mobile).setTag(position);
        holder.getView(R.id.tv_peoplenum).setVisibility(View.GONE);
        // iv_star is visible only when getQlzddtgkrylb is exactly "2" or "4"; a blank or other
        // value hides it.
        if (StringUtils.isNotBlank(model.getQlzddtgkrylb())) {
            if (("2").equals(model.getQlzddtgkrylb()) || ("4").equals(model.getQlzddtgkrylb())) {
                holder.getView(R.id.iv_star).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_star).setVisibility(View.GONE);
            }
        } else {
            holder.getView(R.id.iv_star).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Scans all of countList and writes the fields for each bean whose room number equals roomNum,
     * with TextUtils.equals treating two nulls as equal; if several match, the last one's values
     * stay.
     */
    private void setExtraView(String roomNum, ViewHolder holder){
        for (RoomRentCountBean bean : countList) {
            if (TextUtils.equals(bean.getRoomNum(), roomNum)) {
                holder.setText(R.id.tv_people_num, bean.getCount() + "");
                // A null or empty room number yields just the 房间 suffix.
                holder.setText(R.id.tv_room_num,  (TextUtils.isEmpty(bean.getRoomNum()) ? "" : bean.getRoomNum()) + "房间");
                holder.setText(R.id.tv_relation, bean.getRelation());
                // Relation and ll_is_legal are shown only for a count other than 1 with a
                // non-blank relation; for example, count 3 with a relation shows both, while count
                // 1 hides both.
                if (bean.getCount() == 1 || StringUtils.isBlank(bean.getRelation())) {
                    holder.getView(R.id.tv_relation).setVisibility(View.GONE);
                    holder.getView(R.id.ll_is_legal).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_relation).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_is_legal).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
