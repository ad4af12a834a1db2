/*
 * Binds each house row from a HouseDetailBean: photo, address, room counts, price range, distance,
 * publish date and area name. The superclass holds data and context and passes the holder; this
 * class supplies the row layout and fills it. Every optional field either gets a default text or
 * hides its view, so a reused row does not keep another item's values.
 */
package com.zendetra.landlordmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.TzareaEnums;

import java.util.List;

/**
 * 房屋列表适配器
 * 
 */
public class TenantHouseListAdapter extends SimpleBaseAdapter {
	/**
	 * One loader per adapter, used only for rows that have a main photo.
	 */
	private ImageLoader mImageLoader;

	public TenantHouseListAdapter(Context context, List data) {
		super(context, data);
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.list_item_for_house;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {

		// Items must be HouseDetailBean; any other type throws ClassCastException.
		HouseDetailBean bean = (HouseDetailBean) this.data.get(position);

		final ImageView iconImg = (ImageView) holder.getView(R.id.iv_house);
		// With no photo the default icon is set; otherwise the relative path is appended to the
		// file server URL, and the context must be an Activity for the cast.
		if (TextUtils.isEmpty(bean.getMainPhoto())) {
			iconImg.setImageResource(R.drawable.default_home_icon);
		} else {
			mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + bean.getMainPhoto(), (ImageView) holder.getView(R.id.iv_house), (Activity) context, true, false);
		}
		holder.setText(R.id.tv_address, bean.getAddress());
		String rooma = "";
		String roomb = "";
		// Missing counts become "0": room "3" with croom null gives "出租3间/空余0间".
		if (TextUtils.isEmpty(bean.getRoom())) {
			rooma = "0";
		} else {
			rooma = bean.getRoom();
		}
		if (TextUtils.isEmpty(bean.getCroom())) {
			roomb = "0";
		} else {
			roomb = bean.getCroom();
		}
		holder.setText(R.id.tv_room_num, "出租" + rooma + "间/" + "空余" + roomb + "间");
		// A blank end of the range becomes 0: price "800" with blank maxprice gives "800-0/元".
		if (StringUtils.isNotBlank(bean.getPrice())) {
			if (StringUtils.isNotBlank(bean.getMaxprice())) {
				holder.setText(R.id.tv_price, bean.getPrice() + "-" + bean.getMaxprice() + "/元");
			} else {
				holder.setText(R.id.tv_price, bean.getPrice() + "-0/元");
			}
		} else {
			if (StringUtils.isNotBlank(bean.getMaxprice())) {
				holder.setText(R.id.tv_price, "0-" + bean.getMaxprice() + "/元");
			} else {
				holder.setText(R.id.tv_price, "0-0/元");
			}

		}
		if (!TextUtils.isEmpty(bean.getDistance())) {
			holder.setText(R.id.tv_distance, "距你" + bean.getDistance() + "米");
		} else {
			holder.setText(R.id.tv_distance, "");
		}
		if (StringUtils.isNotBlank(bean.getAddDate())) {
			// Only the text before the first space is shown, so a date-time value keeps just its
			// date part.
			holder.setText(R.id.tv_time, "发布时间:" + bean.getAddDate().split(" ")[0]);
			holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
		} else {
			holder.getView(R.id.tv_time).setVisibility(View.GONE);
		}
		// Only codes longer than six characters are looked up, by their first six characters; the
		// area name shows in parentheses or the view is hidden.
		if (StringUtils.isNotBlank(bean.getOrgCode()) && bean.getOrgCode().length() > 6) {
			TzareaEnums tzareaEnums = TzareaEnums.getByKey(bean.getOrgCode().substring(0, 6));
			if (!TextUtils.isEmpty(tzareaEnums.getValue())) {
				holder.setText(R.id.tv_org_name, "(" + tzareaEnums.getValue() + ")");
				holder.getView(R.id.tv_org_name).setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.tv_org_name).setVisibility(View.GONE);
			}
		} else {
			holder.getView(R.id.tv_org_name).setVisibility(View.GONE);
		}
		return convertView;
	}
}
