package com.zendetra.landlordmanage.activity.fee;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;

/**
 * Base of the fee pickers: a dialog (layout dialog_fee_select) with a title, the picker's own views
 * and "取消" / "确定". "确定" hands {@link #getResult()} to the listener set with
 * {@link #setListener(DialogConfirmListener)} and closes the dialog; "取消" only closes it.
 * Callers show the picker with show(getSupportFragmentManager(), tag) and set the listener right
 * after, before the user can answer.
 */
public abstract class FeeSelectDialog extends DialogFragment {

    private DialogConfirmListener listener;

    public void setListener(DialogConfirmListener listener) {
        this.listener = listener;
    }

    /** 标题 */
    protected abstract String getTitle();

    /** Adds the picker's views to content (a vertical LinearLayout). */
    protected abstract void createContent(Context context, LinearLayout content);

    /** What the user picked, handed to the listener on "确定". */
    protected abstract Object getResult();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fee_select, container, false);
        ((TextView) root.findViewById(R.id.tv_fee_dialog_title)).setText(getTitle());
        createContent(inflater.getContext(), (LinearLayout) root.findViewById(R.id.ll_fee_dialog_content));
        root.findViewById(R.id.tv_fee_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.tv_fee_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object result = getResult();
                if (listener != null) {
                    listener.confirm(result);
                }
                dismiss();
            }
        });
        return root;
    }
}
