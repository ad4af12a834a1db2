/*
 * Shows the rent-fee settings screen. onCreate inflates the layout, sets the title, creates an
 * empty fee list and attaches a list with vertical dividers whose rows FeeItemAdapter builds from
 * the layout id handed to its constructor.
 */
package com.zendetra.landlordmanage.activity.feenew;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.fee.FeeDetail;

import java.util.ArrayList;

public class FeeSettingNewActivity extends BaseActivity {
    ArrayList<FeeDetail> mFeeItemList;
    TextView mBitAdd;
    RecyclerView mRecyclerview;
    FeeItemAdapter mItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeseting_new);
        initTitle("租费设置");
        mRecyclerview = findViewById(R.id.recyclerview);
        mBitAdd = findViewById(R.id.btn_add);
        mFeeItemList = new ArrayList<>();
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The assignment inside the call stores the adapter in mItemAdapter at the same moment it
        // is attached, so the field and the list always refer to the same adapter.
        mRecyclerview.setAdapter(mItemAdapter = new FeeItemAdapter(R.layout.layout_fee_detail));

    }

    public static class FeeItemAdapter extends BaseQuickAdapter<FeeDetail, BaseViewHolder> {

        /**
         * The row layout is chosen by the caller; onCreate passes layout_fee_detail.
         */
        public FeeItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, FeeDetail item) {

        }
    }
}
