/*
 * Lists trained question-and-answer entries, each with its extra JSON, and offers edit and delete
 * per row. Edit opens TrainAddEditActivity with the row's bean. Delete first asks for confirmation
 * in a dialog that cannot be dismissed, then toDelete posts the entry's mainid. Only on result
 * code 0 does it broadcast Update_Train_List with the id and option "delete", show a toast and
 * call toTrain to post the robot id. The adapter never removes the row from data itself; it only
 * sends the broadcast carrying the id.
 */
package com.seldania.xiaome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.bean.TrainBean;
import com.seldania.xiaome.ui.robot.TrainAddEditActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.List;

public class ManageTrainAdapter extends BaseAdapter {
    private List<TrainBean> data;
    private Context ctx;
    /**
     * Progress dialog shared by delete requests; each new request hides the previous one before
     * replacing it.
     */
    private CommitProgress cp;
    private static final String TAG = ManageTrainAdapter.class.getSimpleName();

    /**
     * When data is null neither field is set, so getCount returns 0 and no row is ever bound.
     */
    public ManageTrainAdapter(Context ctx, List<TrainBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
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
    public View getView(final int pos, View view, ViewGroup arg2) {
        final Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.cm_item_manage_train, null);
            mHolder = new Holder();
            mHolder.tv_question = (TextView) view.findViewById(R.id.tv_question);
            mHolder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
            mHolder.tv_other = (TextView) view.findViewById(R.id.tv_other);
            mHolder.layout_edit = (LinearLayout) view.findViewById(R.id.layout_edit);
            mHolder.layout_delete = (LinearLayout) view.findViewById(R.id.layout_delete);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // The empty-string prefix makes a null field show as the text "null".
        mHolder.tv_question.setText("" + data.get(pos).question);
        mHolder.tv_answer.setText("" + data.get(pos).answer);
        mHolder.tv_other.setText("" + data.get(pos).extendJson);

        // Both listeners are set on every bind because a recycled row must act on its new
        // position.
        mHolder.layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrainAddEditActivity.launche(ctx, data.get(pos));
            }
        });

        mHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipDialog mTipDialog = new TipDialog(ctx, new TipDialog.TipInterface() {

                    @Override
                    public void okClick() {
                        // pos is read when OK is pressed, so the entry deleted is whichever bean
                        // sits at that index at that moment.
                        toDelete(data.get(pos).mainid);
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
                mTipDialog.setTip("确定删除该数据吗？").setBtnOkTxt("确定").setBtnCancelTxt("取消");
                // Together with the next call, this keeps the dialog up until one of its buttons
                // is pressed.
                mTipDialog.setCancelable(false);
                mTipDialog.setCanceledOnTouchOutside(false);
                mTipDialog.show();
            }
        });
        return view;
    }

    /**
     * The request object is neither kept nor started here; constructing the anonymous
     * MyHttpRequest is the only step taken, and buildParams supplies mainid. Both callbacks hide
     * cp before doing anything else.
     */
    private void toDelete(final String mainid) {
        if (cp != null) {
            cp.hide();
        }
        cp = new CommitProgress(ctx, "正在连接");
        new MyHttpRequest("http://203.0.113.1:8092/webadmin/interf/qa/delete.do") {
            @Override
            public void onSuccess(String resultStr) {
                if (cp != null) {
                    cp.hide();
                }
                // A parse that yields null is handled the same way as a nonzero result code.
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                if (result != null && result.resultCode == 0) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_Train_List);
                    intent.putExtra("id", mainid);
                    intent.putExtra("option", "delete");
                    ctx.sendBroadcast(intent);
                    Toast.makeText(ctx, "删除成功", Toast.LENGTH_SHORT).show();
                    // Retraining is requested only after a confirmed delete; its outcome is only
                    // logged and the user sees no message for it.
                    toTrain();
                } else {
                    Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (cp != null) {
                    cp.hide();
                }
                Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void buildParams() {
                addParam("mainid", mainid);
            }
        };
    }

    /**
     * Posts the robot id stored in preferences under ROBOTID; success and failure are told apart
     * only in the log, and no progress dialog is shown.
     */
    private void toTrain() {
        new MyHttpRequest("http://203.0.113.1:8092/webadmin/interf/train/train.do") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                if (result != null && result.resultCode == 0) {
                    LogUtil.d(TAG, "训练成功");
                } else {
                    LogUtil.d(TAG, "训练失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d(TAG, "训练失败");
            }

            @Override
            public void buildParams() {
                addParam("robotid", PrefereUtil.getString(PrefereUtil.ROBOTID));
            }
        };
    }

    class Holder {
        public TextView tv_question, tv_answer, tv_other;
        public LinearLayout layout_edit, layout_delete;
    }
}
