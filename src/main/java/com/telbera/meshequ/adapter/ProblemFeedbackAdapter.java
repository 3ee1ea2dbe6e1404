/*
 * Lists submitted feedback in a ListView, with the feedback type as each row's title, plus a time,
 * the body and an optional reply. Only the row at currPosition is expanded: it shows the body and
 * an up arrow, and also the reply line when status is "1". Every other row hides both the body and
 * the reply. setCurrPosition only stores the index, so the caller redraws the list afterwards.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.ProblemFeedback;
import com.telbera.meshequ.util.FormatUtil;

import java.util.List;

public class ProblemFeedbackAdapter extends BaseAdapter {

    private List<ProblemFeedback> data;
    private Context ctx;
    
    /**
     * A value of -1 matches no row, so every item starts collapsed.
     */
    private int currPosition = -1;
    
    public ProblemFeedbackAdapter(Context ctx, List<ProblemFeedback> datalist) {
        // With a null list, both fields stay null and getCount reports zero, so getView is never
        // called.
        if (datalist != null) {
            this.ctx = ctx;
            this.data = datalist;
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
        Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_problem_feedback, null);
            mHolder = new Holder();
            mHolder.title = (TextView) view.findViewById(R.id.title);
            mHolder.time = (TextView) view.findViewById(R.id.time);
            mHolder.content = (TextView) view.findViewById(R.id.msg_content);
            mHolder.recontent = (TextView) view.findViewById(R.id.re_msg_content);
            mHolder.drop = (ImageView) view.findViewById(R.id.drop);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        
        ProblemFeedback problemFeedback = data.get(pos);
        if (problemFeedback != null) {
            mHolder.title.setText(problemFeedback.type);
            if (!TextUtils.isEmpty(problemFeedback.addTime)) {
                // addTime is passed straight to FormatUtil.StringToDate, with no JSON unwrapping.
                mHolder.time.setText(FormatUtil.StringToDate(problemFeedback.addTime, "yyyy-MM-dd HH:mm:ss"));
            }else {
                mHolder.time.setText("");
            }
            mHolder.content.setText(problemFeedback.feedBackContent);
            // The reply text is set only when answerContent is non-null. The visibility logic
            // below decides whether it is shown.
            if (null != problemFeedback.answerContent) {
                mHolder.recontent.setText("回复：" + problemFeedback.answerContent);
            }
            if (pos == currPosition) {
                mHolder.content.setVisibility(View.VISIBLE);
                mHolder.drop.setImageResource(R.drawable.arrow_up);
                // status must be non-null on the expanded row. The value "1" reveals the reply,
                // and anything else hides it.
                if (problemFeedback.status.equals("1")) {
                    mHolder.recontent.setVisibility(View.VISIBLE);
                }else{
                    mHolder.recontent.setVisibility(View.GONE);
                }
            }else {
                // A collapsed row hides the reply as well, whatever its status.
                mHolder.content.setVisibility(View.GONE);
                mHolder.recontent.setVisibility(View.GONE);
                mHolder.drop.setImageResource(R.drawable.arrow_down);
            }
        }
        
        return view;
    }

    public void setCurrPosition(int currPosition) {
        this.currPosition = currPosition;
    }

    class Holder {
        TextView time, title, content, recontent;
        ImageView drop;
    }
}
