/*
 * Shows a prompt with an optional image plus cancel and OK buttons, each calling TipInterface and
 * then dismissing. Setters called before onCreate store their values, which onCreate applies once
 * it has found the views; after onCreate they update the views directly, so the result depends on
 * call order. The image view is made visible only when a bitmap has been supplied.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyConstant;

//带图片内容的基础弹窗
public class TipImgDialog extends BaseDialog {

	private Button btn_cancel,btn_ok;
	private TextView tv_tip;
	private ImageView iv_img;
	private String tipTxt;
	private String buttonCancelTxt;
	private String buttonOkTxt;
	/**
	 * Held only until onCreate shows it; filled when setImg is called before creation.
	 */
	private Bitmap mBitmap;
	private TipInterface mInterface;
	private boolean isHideButtonCancel=false;
	
	public TipImgDialog(Context context, TipInterface mTipInterface) {
		super(context, R.style.MyDialogStyle);
		this.mInterface = mTipInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_tip_img);

		setScreenSize();

		iv_img=(ImageView)findViewById(R.id.iv_img);

		// With no bitmap, iv_img keeps its layout visibility; a pre-creation bitmap is shown
		// without the square layout params that setImg applies after creation.
		if(mBitmap!=null){
			iv_img.setVisibility(View.VISIBLE);
			iv_img.setImageBitmap(mBitmap);
		}

		tv_tip=(TextView)findViewById(R.id.tv_tip);
		if(tipTxt!=null){
			tv_tip.setText(tipTxt);
		}

		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		if(buttonCancelTxt!=null){
			btn_cancel.setText(buttonCancelTxt);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mInterface.cancelClick();
				dismiss();
			}});

		btn_ok=(Button)findViewById(R.id.btn_ok);
		if(buttonOkTxt!=null){
			btn_ok.setText(buttonOkTxt);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mInterface.okClick();
				dismiss();
			}});

		// A deferred hideCancelBtn also removes the divider and gives the OK button the
		// dlg_btn_bg4 background.
		if(isHideButtonCancel&&btn_cancel!=null){
			findViewById(R.id.tip_line).setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_ok.setBackgroundResource(R.drawable.dlg_btn_bg4);
		}
	}

	public TipImgDialog setBtnCancelTxt(String txt){
		if(btn_cancel!=null){
			btn_cancel.setText(txt);
		}else{
			this.buttonCancelTxt=txt;
		}
		return this;
	}

	public TipImgDialog setBtnOkTxt(String txt){
		if(btn_ok!=null){
			btn_ok.setText(txt);
		}else{
			this.buttonOkTxt=txt;
		}
		return this;
	}

	public TipImgDialog setTip(String txt){
		if(tv_tip!=null){
			tv_tip.setText(txt);
		}else{
			this.tipTxt=txt;
		}
		return this;
	}

	/**
	 * After creation the view is also resized to a square, MyConstant.squareOneHalfWidth on each
	 * side, set as LinearLayout params.
	 */
	public TipImgDialog setImg(Bitmap bitmap){
		if(iv_img!=null){
			iv_img.setVisibility(View.VISIBLE);
			iv_img.setImageBitmap(bitmap);
			iv_img.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.squareOneHalfWidth, MyConstant.squareOneHalfWidth));
		}else{
			this.mBitmap=bitmap;
		}
		return this;
	}

	public TipImgDialog hideCancelBtn(){
		if(btn_cancel!=null){
			btn_cancel.setVisibility(View.GONE);
		}else{
			isHideButtonCancel=true;
		}
		return this;
	}

	public interface TipInterface {
		void cancelClick();
		void okClick();
	}
}
