/*
 * Binds a list of Campaign records to item_campaign rows, each showing an avatar, name, address,
 * optional distance, a price with an optional struck-through original price, an image banner, and
 * comment, collect and join counts. getView reuses row views through a Holder tag but rebinds
 * every field and listener on each call, so a recycled row never keeps the previous campaign's
 * state. Tapping the collect count calls cancelCollect when the adapter was built with
 * isAlreadyCollect set, and collectCampaign otherwise. Both post to the server and, on a
 * successful reply, send a Main_Update_Campaign broadcast rather than changing the list
 * themselves.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends BaseAdapter {
    private Context ctx;
    private List<Campaign> data;
    /**
     * Fixed at construction; it decides, for every row, whether tapping the collect count removes
     * or adds a collect.
     */
    private boolean isAlreadyCollect;

    /**
     * When data is null, neither ctx nor isAlreadyCollect is stored and getCount reports zero;
     * otherwise the caller's list is held by reference, so its later changes appear after
     * notifyDataSetChanged.
     */
    public CampaignAdapter(Context ctx, List<Campaign> data,boolean isAlreadyCollect) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
            this.isAlreadyCollect = isAlreadyCollect;
        }
    }

    @Override
    public int getCount() {
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return (data == null) ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        Holder mHolder;
        // A fresh row is inflated and its child views are looked up once, then stored as the tag
        // so that later binds of the recycled row skip findViewById.
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_campaign, null);
            mHolder = new Holder();
            mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
            mHolder.iv_friend_flag = (ImageView) view.findViewById(R.id.iv_friend_flag);
            mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            mHolder.tv_campaign_address = (TextView) view.findViewById(R.id.tv_campaign_address);
            mHolder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            mHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            mHolder.tv_original_price = (TextView) view.findViewById(R.id.tv_original_price);

            mHolder.banner = (ConvenientBanner) view.findViewById(R.id.banner);

            mHolder.tv_comment_num = (TextView) view.findViewById(R.id.tv_comment_num);
            mHolder.tv_collect_num = (TextView) view.findViewById(R.id.tv_collect_num);
            mHolder.tv_join_num = (TextView) view.findViewById(R.id.tv_join_num);
            mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);

            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // ctx is cast to Activity here, so the adapter must be built with an Activity context for
        // the avatar tap to work.
        mHolder.iv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JudgeAddToGroupUtil.judgeAddToGroup((Activity)ctx,data.get(pos).groupId,data.get(pos).hxGroupId,"");
            }
        });

        MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).avatarUrl,mHolder.iv_friend,R.drawable.default_user_bg_img);
        mHolder.tv_name.setText(""+data.get(pos).name);
        mHolder.tv_campaign_address.setText(""+data.get(pos).lonlaAddr);
        // Distance is hidden both when empty and when the server sent the literal text null;
        // otherwise it is shown as received, with no unit added.
        if (TextUtils.isEmpty(data.get(pos).distance) || data.get(pos).distance.equals("null")) {
            mHolder.tv_distance.setVisibility(View.GONE);
        } else {
            mHolder.tv_distance.setVisibility(View.VISIBLE);
            mHolder.tv_distance.setText(""+data.get(pos).distance);
        }

        // Empty cost shows the no-quote label. A numeric zero such as "0" or "0.00" shows the free
        // label. Any other value is shown as sent after the yuan sign. Non-numeric text, including
        // "null", shows the no-quote label.
        if(TextUtils.isEmpty(data.get(pos).campaignCost)) {
            mHolder.tv_price.setText("暂无报价");
        }else {
            try {
                if(Double.parseDouble(data.get(pos).campaignCost)==0){
                    mHolder.tv_price.setText("免费");
                }else {
                    mHolder.tv_price.setText("￥"+data.get(pos).campaignCost);
                }
            } catch (NumberFormatException e) {
                mHolder.tv_price.setText("暂无报价");
            }
        }

        // The original price uses the same empty-or-null test as distance; when shown, it gets the
        // yuan sign and is drawn with a strike-through.
        if (TextUtils.isEmpty(data.get(pos).primeCost) || data.get(pos).primeCost.equals("null")) {
            mHolder.tv_original_price.setVisibility(View.GONE);
        } else {
            mHolder.tv_original_price.setVisibility(View.VISIBLE);
            // 设置中划线
            mHolder.tv_original_price.setText("￥"+data.get(pos).primeCost);
            // The strike-through flag stays on the recycled view; rows without an original price
            // hide the view instead of clearing the flag.
            mHolder.tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        mHolder.banner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight)); // 重新设置ConvenientBanner的宽高
        if(data.get(pos).attachs!=null) {
            // Two or more images turn on the dot indicator, looping and auto-advance every 3000
            // ms. A list with one image, or none, shows no dots and stops any turning left over
            // from a recycled row.
            if(data.get(pos).attachs.size()>1) {
                mHolder.banner.setPointViewVisible(true);
                mHolder.banner.setPageIndicator(new int[]{R.drawable.icon_point_normal, R.drawable.icon_point_checked});//设置两个点图片作为翻页指示器
                mHolder.banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);//设置指示器的位置,左、中、右。
                mHolder.banner.startTurning(3000); // 设置自动翻页时间
                mHolder.banner.setCanLoop(true); // 支持循环翻页
                mHolder.banner.setManualPageable(true); // 轮播图可被手指操作
            }else {
                mHolder.banner.setPointViewVisible(false);
                mHolder.banner.stopTurning();
                mHolder.banner.setCanLoop(false); // 不循环翻页
                mHolder.banner.setManualPageable(true); // 轮播图可被手指操作
            }

            mHolder.banner.setPages(
                    new CBViewHolderCreator<LocalImageHolderView>() {
                        @Override
                        public LocalImageHolderView createHolder() {
                            return new LocalImageHolderView();
                        }
                    }, data.get(pos).attachs);

            // Tapping any banner page opens the detail screen for this row's campaign; the page
            // index is ignored.
            mHolder.banner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CampaignDetailActivity.launche(ctx, data.get(pos).id,false);
                }
            });
        } else {
            mHolder.banner.setPointViewVisible(false);
            mHolder.banner.stopTurning();
            mHolder.banner.setCanLoop(false);
            mHolder.banner.setPages(
                    new CBViewHolderCreator<LocalImageHolderView>() {
                        @Override
                        public LocalImageHolderView createHolder() {
                            return new LocalImageHolderView();
                        }
                    }, new ArrayList<String>());
            mHolder.banner.setOnItemClickListener(null);
        }
        // The total comment count is the sum of the bad, good and middle counts; for example, 1, 6
        // and 2 display as 9.
        int commentNum = data.get(pos).commentBadNum + data.get(pos).commentGoodNum + data.get(pos).commentMiddleNum;
        mHolder.tv_comment_num.setText(""+commentNum);
        mHolder.tv_collect_num.setText(""+data.get(pos).collectNum);
        mHolder.tv_join_num.setText(""+data.get(pos).campaignNum);
        // addTime is parsed with the pattern yyyy-MM-dd HH:mm:ss, and whatever
        // FormatUtil.StringToDate returns is shown through string concatenation.
        mHolder.tv_time.setText(""+FormatUtil.StringToDate(data.get(pos).addTime,"yyyy-MM-dd HH:mm:ss"));
        // Held in a final local so that the click listener can pass this row's count view to the
        // collect calls.
        final TextView tv_collect_num = mHolder.tv_collect_num;
        tv_collect_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if(isAlreadyCollect){
                        cancelCollect(pos,tv_collect_num,data.get(pos).id);
                    }else {
                        collectCampaign(pos,tv_collect_num,data.get(pos).id);
                    }
            }
        });

        return view;
    }

    //收藏活动
    public void collectCampaign(final int pos, final TextView tv_collect_num, final String campaignId) {
        if (Tools.isUnLogin()) {
            AppUtil.toLogin();
        } else {
            final CommitProgress cp = new CommitProgress(ctx, "正在连接");
            new MyHttpRequest(MyUrl.IP + "campaignCollectController.do?saveCampaignCollect") {
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(result);
                    if (jsonIsSuccess(result)) {
                        Intent intent = new Intent();
                        intent.setAction(BroadcastConstant.Main_Update_Campaign);
                        intent.putExtra("id", campaignId);
                        intent.putExtra("option", "collect");
                        ctx.sendBroadcast(intent);
                    }
                }

                // A network failure only shows the generic connection-failed toast; no broadcast
                // is sent.
                @Override
                public void onFailure(String msg) {
                    cp.hide();
                    Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void buildParams() {
                    addParam("campaignId", campaignId);
                }
            };
        }
    }

    //取消收藏活动
    private void cancelCollect(final int pos, final TextView tv_collect_num,final String campaignId) {
        if (Tools.isUnLogin()) {
            AppUtil.toLogin();
        } else {
            final CommitProgress cp = new CommitProgress(ctx, "正在连接");
            new MyHttpRequest(MyUrl.IP + "campaignCollectController.do?delete") {
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(result);
                    if (jsonIsSuccess(result)) {
                        Intent intent = new Intent();
                        intent.setAction(BroadcastConstant.Main_Update_Campaign);
                        // The id extra carries the campaign id only while the list holds more than
                        // one campaign; with one campaign or none, it is sent empty.
                        if(data!=null&&data.size()>1) {
                            intent.putExtra("id", campaignId);
                        }else {
                            intent.putExtra("id", "");
                        }
                        intent.putExtra("option", "cancel_collect");
                        // cancelCollect is only reached when isAlreadyCollect is true, so in this
                        // adapter the extra is always added.
                        if(isAlreadyCollect) {
                            intent.putExtra("other", "delete");
                        }
                        ctx.sendBroadcast(intent);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    cp.hide();
                    Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void buildParams() {
                    addParam("campaignId", campaignId);
                }
            };
        }
    }


    /**
     * A null result counts as failure, as does a result whose success flag is false.
     */
    public boolean jsonIsSuccess(JsonResult result) {
        if (result != null && result.success) {
            return true;
        }
        return false;
    }

    /**
     * Shows the server message as a short toast only when both the result and a non-empty message
     * are present.
     */
    public void jsonShowMsg(JsonResult result) {
        if (result != null && result.msg!=null&& !TextUtils.isEmpty(result.msg)) {
            Toast.makeText(ctx,result.msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches the row's child views; they are found once when the row is inflated and reused on
     * every later bind.
     */
    class Holder {
        ImageView iv_friend;
        ImageView iv_friend_flag;
        TextView tv_name;
        TextView tv_campaign_address;
        TextView tv_distance;
        TextView tv_price;
        TextView tv_original_price;

        TextView tv_collect_num;
        TextView tv_comment_num;

        TextView tv_join_num;
        TextView tv_time;

        ConvenientBanner banner;
    }

    /**
     * Banner page holder: createView builds one centre-cropped ImageView per page, and UpdateUI
     * loads the attachment path into it, prefixed with the same server base as the avatars and
     * falling back to the default campaign image. UpdateUI relies on createView having run first
     * to set imageView.
     */
    static class LocalImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            //用代码创建翻页的图片控件
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            MyFunc.displayImage("http://203.0.113.10:8080/"+data,imageView,R.drawable.default_campaign_bg_img);
        }
    }
}
