/*
 * Form for adding a new bank card or editing one, chosen by whether an "id" extra is present.
 * onResume loads the bank list into a picker dialog, and a choice writes the bank name and code
 * into mBankDetail. In edit mode getBankDetail fills mBankDetail and the fields from the server.
 * addBank copies the fields into mBankDetail, checks them in order and posts them, opening the
 * success screen only for a new card.
 */
package com.telbera.meshequ.activity.money;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.BankDialog;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/** 编辑银行卡 */
public class BankCardAddActivity extends SwipeBackActivity {

	// 开户名.银行卡,省,市,开户支行
	private EditText et_relname, et_account, et_province, et_city, et_zhihang;
	private LinearLayout bank_layout;// 银行layout
	private TextView tv_bank;// 银行名字
	/**
	 * Progress shown while saving; both request callbacks hide it.
	 */
	private CommitProgress cp;
	/**
	 * Built only after a non-empty bank list arrives; null means no list has loaded yet.
	 */
	private BankDialog mDialog;
	/**
	 * Values sent on save; created empty for a new card, replaced by server data when editing, and
	 * created on demand if a bank is picked first.
	 */
	private BankDetail mBankDetail;
	/**
	 * Id of the card being edited; null or empty for a new card.
	 */
	private String id;

	/**
	 * The bank list is requested on every resume, so each successful reply rebuilds mDialog.
	 */
	protected void onResume() {
		super.onResume();
		getBanks();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bankcard_add);
		initSwipeBackView();
		et_relname = (EditText) generateFindViewById(R.id.et_relname);
		et_account = (EditText) generateFindViewById(R.id.et_account);
		et_province = (EditText) generateFindViewById(R.id.et_province);
		et_city = (EditText) generateFindViewById(R.id.et_city);
		et_zhihang = (EditText) generateFindViewById(R.id.et_zhihang);
		bank_layout = (LinearLayout) generateFindViewById(R.id.bank_layout);
		tv_bank = (TextView) generateFindViewById(R.id.tv_bank);
		bank_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Until the list has loaded, a tap shows a toast and requests it again.
				if (mDialog != null) {
					mDialog.show();
				} else {
					showToast("银行列表加载失败，请稍候重试！");
					getBanks();
				}
			}
		});
		setClickListenerWithNetCheck(findViewById(R.id.btn_submit),
				new BaseActivity.MyClickListener() {
					@Override
					public void onClick() {
						addBank();
					}
				});
		// A non-empty id switches the screen to edit mode and loads that card.
		id = getIntent().getStringExtra("id");// 如果有就是编辑
		if (!TextUtils.isEmpty(id)) {
			getBankDetail();
			titleText("编辑银行卡");
		} else {
			mBankDetail = new BankDetail();
			titleText("添加银行卡");
		}
	}

	/** 银行数据 */
	private void getBanks() {
		new MyHttpRequest(MyUrl.IP
				+ "bankAccountController.do?queryBankCardCombobox") {
			public void onSuccess(String resultStr) {
				// A null or empty result leaves mDialog as it was.
				Bank[] banks = MyFunc.jsonParce(resultStr, Bank[].class);
				// 处理数据
				if (!isFinishing() && banks != null && banks.length > 0) {
					mDialog = new BankDialog(BankCardAddActivity.this,
							new BankDialog.ItemClickInterface() {
								@Override
								public void onClick(Bank mBank) {
									tv_bank.setText(mBank.text);
									// The darker colour marks a chosen bank, as getBankDetail also
									// does.
									tv_bank.setTextColor(Color.rgb(96, 96, 96));
									if (mBankDetail == null) {
										mBankDetail = new BankDetail();
									}
									// code is the value the save request sends for the chosen
									// bank; mainBank is read back from tv_bank on save.
									mBankDetail.mainBank = mBank.text;
									mBankDetail.code = mBank.id;
								}
							}, banks);
				}
			}

			// mDialog keeps its previous value; a tap on the bank row retries while it is null.
			public void onFailure(String msg) {

			}

			public void buildParams() {

			}
		};
	}

	/** 编辑银行卡情况 */
	private void getBankDetail() {
		new MyHttpRequest(MyUrl.IP
				+ "bankAccountController.do?bankAccountEditData") {
			public void onSuccess(String resultStr) {
				JsonResult json = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing()) {
					if (jsonObjNotNull(json)) {
						// In edit mode mBankDetail stays null until this reply replaces it.
						mBankDetail = MyFunc.jsonParce(json.obj, BankDetail.class);
						// 填充控件
						et_relname.setText(mBankDetail.ownerName);
						et_account.setText(mBankDetail.card);
						et_province.setText(mBankDetail.province);
						et_city.setText(mBankDetail.city);
						et_zhihang.setText(mBankDetail.bankName);
						tv_bank.setText(mBankDetail.mainBank);
						tv_bank.setTextColor(Color.rgb(96, 96, 96));
					}
				}
			}

			public void onFailure(String msg) {

			}

			public void buildParams() {
				addParam("id", id);
			}
		};
	}

	/** 添加/编辑银行卡 */
	private void addBank() {
		// Null only in edit mode before the detail reply has arrived and no bank has been picked,
		// so the detail is requested again.
		if (mBankDetail == null) {
			showToast("银行卡信息加载失败，请稍候重试！");
			getBankDetail();
			return;
		}
		mBankDetail.ownerName = et_relname.getText().toString().trim();
		mBankDetail.card = et_account.getText().toString().trim();
		mBankDetail.province = et_province.getText().toString().trim();
		mBankDetail.city = et_city.getText().toString().trim();
		mBankDetail.bankName = et_zhihang.getText().toString().trim();
		mBankDetail.mainBank = tv_bank.getText().toString().trim();

		// Checks run in field order and only the first missing value is reported; nothing is sent
		// until all of them pass.
		if (TextUtils.isEmpty(mBankDetail.ownerName)) {
			showToast("请输入开户名！");
		} else if (TextUtils.isEmpty(mBankDetail.card)) {
			showToast("请输入银行卡号！");
		} else if (TextUtils.isEmpty(mBankDetail.province)) {
			showToast("请输入开户行所在省！");
		} else if (TextUtils.isEmpty(mBankDetail.city)) {
			showToast("请输入开户行所在市！");
		} else if (TextUtils.isEmpty(mBankDetail.bankName)) {
			showToast("请输入开户支行！");
		} else if (mBankDetail.mainBank.equals("请选择")) {
			showToast("请选择银行！");
		} else {
			// 以上验证完毕,可开始提交
			cp = new CommitProgress(BankCardAddActivity.this, "正在连接");
			new MyHttpRequest(MyUrl.IP
					+ "bankAccountController.do?saveBankAccount") {
				public void onSuccess(String resultStr) {
					cp.hide();
					JsonResult json = MyFunc.jsonParce(resultStr,
							JsonResult.class);
					jsonShowMsg(json);
					if (jsonIsSuccess(json)) {
						// Only a new card opens the success screen; after an edit the form just
						// closes.
						if (TextUtils.isEmpty(id)) {
							startActivity(createIntent(AddSuccessActivity.class).putExtra("type", "bankcard"));
						}
						finish();
					}
				}

				public void onFailure(String msg) {
					cp.hide();
					showToast(R.string.toast_connect_fail);
				}

				public void buildParams() {
					// id is sent only when editing.
					if (!TextUtils.isEmpty(id)) {
						addParam("id", id);
					}
					// code stays null unless a bank was picked from the list or the detail reply
					// supplied one.
					addParam("code", mBankDetail.code);
					addParam("card", mBankDetail.card);
					addParam("province", mBankDetail.province);
					addParam("city", mBankDetail.city);
					addParam("bankName", mBankDetail.bankName);
					addParam("ownerName", mBankDetail.ownerName);
					addParam("mainBank", mBankDetail.mainBank);
				}
			};
		}
	}

	/** 银行 */
	public static class Bank {
		/**
		 * Parsed from the bank list reply: text is the displayed name and id is sent as code.
		 */
		public String id, text;
		public boolean selected;
		public Data data;
	}

	public static class Data {
		public String type, typeName, ownerName, account;
	}

	/** 银行卡信息 */
	public static class BankDetail {
		/**
		 * Field names match the parameters of the save request.
		 */
		public String id;
		public String code;
		public String card;
		public String province;
		public String city;
		public String bankName;
		public String ownerName;
		public String mainBank;
	}
}
