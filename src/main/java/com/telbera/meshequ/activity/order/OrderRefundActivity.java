/*
 * Lets the user request a refund for one order by giving a title, a reason and up to three
 * optional photos. Photos come from the camera (handled in onActivityResult) or from the album
 * screen, and are held in the static Bimp.tempSelectBitmap list, which the grid adapter reads for
 * its tiles and which onDestroy resets. On submit, after both text fields are checked, each
 * selected bitmap is saved to a file and uploaded separately. Each upload callback collects the
 * returned URL, and once the URL count equals the photo count the refund form is posted with those
 * URLs joined by commas. With no photos the form is posted at once, and a successful reply
 * broadcasts an order update and closes the screen.
 */
package com.telbera.meshequ.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.example.selectphoto.activity.AlbumActivity;
import com.example.selectphoto.activity.GalleryActivity;
import com.example.selectphoto.util.Bimp;
import com.example.selectphoto.util.ImageItem;
import com.example.selectphoto.util.PublicWay;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.CampaignOrder;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请退款页面
 */
public class OrderRefundActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Bottom sheet offering camera, album or cancel, opened from the grid's add tile; ll_popup is
	 * the part inside it that gets the slide-in animation.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	public static Bitmap bimap;
	/**
	 * Set by photo() before the camera starts and read back in onActivityResult to rebuild the
	 * full path of the picture the camera wrote; empty until the camera has been launched once.
	 */
	private String cameraTempName = "";
	/**
	 * Filled by the upload callbacks with one download URL per uploaded photo and cleared before
	 * each upload round; its size is compared with the selection size to decide when the form can
	 * be sent.
	 */
	private List<String> mPhotoUrlList = new ArrayList<String>(); // 上传完成后 返回的图片地址列表

	private MyGridView noScrollgridview;
	private GridAdapter adapter;

	/**
	 * Must equal the request code literal 1 that photo() passes to startActivityForResult, or the
	 * camera result is ignored.
	 */
	private static final int TAKE_PICTURE = 1;

	private EditText et_name;
	private EditText et_content;
	private Button btn_publish;
	private CommitProgress cp;

	private CampaignOrder mCampaignOrder;

	/**
	 * The order is passed as a Serializable extra under the key "mCampaignOrder", and initView
	 * reads it back with the same key.
	 */
	public static void launche(Context ctx,CampaignOrder mCampaignOrder){
		Intent intent = new Intent();
		intent.setClass(ctx, OrderRefundActivity.class);
		intent.putExtra("mCampaignOrder",mCampaignOrder);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.plugin_icon_addpic_focused);
		// This limit caps the grid in getCount and blocks further camera adds in onActivityResult.
		PublicWay.num = 3; //最多3张照片
	}

	protected void initView() {
		setContentView(R.layout.activity_order_refund);
		initSwipeBackView();

		titleText("申请退款");
		mCampaignOrder = (CampaignOrder)getIntent().getSerializableExtra("mCampaignOrder");
		et_name = (EditText) findViewById(R.id.et_name);
		et_content = (EditText) findViewById(R.id.et_content);
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		init();
	}

	public void init() {

		// Builds the photo-source popup and the photo grid; the grid listener is what opens the
		// popup.
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(
				R.layout.plugin_item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants, so the sheet spans the
		// full width and is only as tall as its buttons.
		pop.setWidth(-1);
		pop.setHeight(-2);
		// A background drawable is set together with outside-touchable and focusable so that taps
		// outside the sheet can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the buttons closes the sheet just as cancel does, and
		// clears the animation started when it opened.
		parent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OrderRefundActivity.this, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The tile at index size() is the trailing "add" tile, so it opens the source
				// popup. For example, with 2 photos, tapping index 2 opens the popup, while
				// tapping index 0 or 1 opens the preview for that photo.
				if (arg2 == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							OrderRefundActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation((View) findViewById(R.id.root),
							Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(OrderRefundActivity.this,
							GalleryActivity.class);
					// GalleryActivity receives the tapped photo's index under "ID"; "position" is
					// always sent as "0" here.
					intent.putExtra("position", "0");
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});

	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}
		return path;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Called from init and from every onResume, so the grid is refreshed after the user
		 * returns from the camera or the album screen.
		 */
		public void update() {
			loading();
		}

		/**
		 * Shows one extra tile for adding photos until the limit is reached. For example, with num
		 * 3: 0 photos give 1 tile, 2 photos give 3 tiles, and 3 photos give exactly 3 tiles, with
		 * no add tile.
		 */
		public int getCount() {
			if (Bimp.tempSelectBitmap.size() == PublicWay.num) {
				return PublicWay.num;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Tiles are recycled through the ViewHolder tag, so every branch below resets the
		 * visibility as well as the bitmap.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.plugin_item_published_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the position right after the last photo is the add tile; every position before
			// it shows the bitmap of the photo at that index.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(),
						R.drawable.plugin_icon_addpic_focused));
				if (position == PublicWay.num) {
					holder.image.setVisibility(View.GONE);
				}else{
					holder.image.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created together with the adapter, so it runs notifyDataSetChanged on the thread that
		 * built the adapter rather than on the loading thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						adapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * On a background thread, raises Bimp.max one step at a time until it equals the selection
		 * size, posting a refresh message for each step and one final message when they match.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	protected void onResume() {

		// Android delivers onActivityResult before onResume, so a photo just added from the camera
		// is already in the list when this refresh runs.
		adapter.update();

		super.onResume();
	}

	public void photo() {
		// 创建 指定相机拍照程序 intent
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The millisecond timestamp makes each capture's file name unique within
		// MyConstant.IMAGE_DIR.
		cameraTempName = "camera_temp_img_"+ System.currentTimeMillis() + ".jpg";
		fileUri = Tools.getUriFromFile(new File(MyConstant.IMAGE_DIR, cameraTempName));
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(openCameraIntent, 1);
	}

	private Uri fileUri;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {


			case TAKE_PICTURE:
				// A photo is accepted only if the camera returned RESULT_OK and the selection is
				// still below PublicWay.num; otherwise the capture is silently dropped.
				if (requestCode == 1&& Bimp.tempSelectBitmap.size() < PublicWay.num && resultCode == Activity.RESULT_OK) {
					Bitmap bm = null;
					try {
						// Reads the picture the camera saved at the path chosen in photo(); if
						// that fails, bm stays null and the error toast is shown.
						bm = Bimp.revitionImageSize(MyConstant.IMAGE_DIR + cameraTempName);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(bm != null){
						ImageItem takePhoto = new ImageItem();
						// The timestamp id also names this photo's upload file in toSubmitBefore.
						takePhoto.setImageId(System.currentTimeMillis()+"");
						takePhoto.setBitmap(bm);
						Bimp.tempSelectBitmap.add(takePhoto);
					}else{
						showToast("获取照相机图片失败！");
					}
				}
				break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
			case R.id.btn_publish:
				// Submission goes ahead only when checkLogin(true) returns true.
				if (checkLogin(true)) {
					toSubmitBefore();
				}
				break;
		}
	}

	/**
	 * 有图片时先上传图片，再提交退款申请
	 */
	private void toSubmitBefore() {
		// The title is checked first, then the reason, so only the first empty field is reported.
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			showToast("请输入申请退款主题");
		} else if (TextUtils.isEmpty(et_content.getText().toString())) {
			showToast("请输入申请退款原因");
		} else if (Bimp.tempSelectBitmap.size() == 0) {
			toSubmit();
		} else {
			//开始上传
			cp = new CommitProgress(OrderRefundActivity.this, "正在连接");
			// Every selected bitmap, whether it came from the camera or the album, is written to
			// its own file so that it can be uploaded as a file.
			for(int i = 0;i<Bimp.tempSelectBitmap.size();i++){
				String fileName = "upload_file_"+ Bimp.tempSelectBitmap.get(i).imageId + ".jpg";
				Bitmap bm = Bimp.tempSelectBitmap.get(i).getBitmap();
				BitmapUtils.BitmapToFile(bm, MyConstant.IMAGE_DIR, fileName);
				Bimp.tempSelectBitmap.get(i).setImagePath(MyConstant.IMAGE_DIR+fileName);
			}
			// The list is cleared so that URLs from an earlier, failed attempt don't count toward
			// this round's completion check.
			mPhotoUrlList.clear();
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				File fileTemp = new File(Bimp.tempSelectBitmap.get(i).getImagePath());
				// Uploads are started one after another without waiting; the form is sent from
				// whichever callback brings the URL count up to the photo count.
				upload(fileTemp);
			}
		}
	}


	/**
	 * 提交退款申请
	 */
	private void toSubmit() {
		cp = new CommitProgress(OrderRefundActivity.this, "正在连接");
		// The progress dialog is created before the request and hidden in both onSuccess and
		// onFailure.
		new MyHttpRequest(MyUrl.IP + "orderRefundController.do?orderRefundApply") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if(jsonIsSuccess(result)) {
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Update_Order);
					sendBroadcast(intent);
					finish();
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("orderId",mCampaignOrder.id+"");
				addParam("amount",mCampaignOrder.amount+"");
				addParam("name",et_name.getText().toString());
				addParam("reason",et_content.getText().toString());
				// Each URL is prefixed with a comma and the first comma is then cut off. For
				// example, [a, b] builds ",a,b", which becomes "a,b"; with no photos, the empty
				// string is sent.
				String urls = "";
				for(int i = 0;i<mPhotoUrlList.size();i++){
					urls =urls+","+mPhotoUrlList.get(i).toString();
				}
				if(!TextUtils.isEmpty(urls)){
					urls = urls.substring(1);
				}
				addParam("attachUrls",urls);
			}
		};
	}
	/**
	 * 上传图片
	 */
	private void upload(final File tempFile) {
		// Sends one file and handles the server's reply for that file only; on session timeout it
		// logs in again and retries the same file.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

			@Override
			public void initUpload(int fileSize) {
			}

			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				// A reply that doesn't start with "{" is treated as a failed upload.
				if (message.trim().startsWith("{")) {
					JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
					// After a successful automatic login the same file is uploaded again, so
					// mPhotoUrlList still ends up with one entry for it.
					if (jsonResult.status != null && jsonResult.status.equals("sessionTimeOut")) {
						MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
							@Override
							public void onSuccess(String resultStr) {
								upload(tempFile);
							}
							@Override
							public void onFailure(String msg) {
								runOnUiThread(new Runnable() {
									public void run() {
										// Each failure path hides the dialog and shows the toast
										// only while the activity is still open, because the reply
										// can arrive after the user has left.
										if (!isFinishing()){
											cp.hide();
											showToast(R.string.toast_connect_fail);
										}
									}
								});
							}
						});
					} else if (jsonObjNotNull(jsonResult)) {
						// obj is parsed as a JSON array, and only its first element's downloadUrl
						// is used; an empty array counts as a failure.
						if (JSON.parseArray(jsonResult.obj).size() != 0) {
							String url = JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
							// A URL that is already in the list is not added a second time.
							if (!mPhotoUrlList.contains(url)) {
								mPhotoUrlList.add(url);
							}
							// For example, with 3 photos, the form is posted from the callback
							// that adds the third URL.
							if (mPhotoUrlList.size() == Bimp.tempSelectBitmap.size()) {
								// Hiding the dialog and posting the form are moved onto the UI
								// thread.
								runOnUiThread(new Runnable() {
									public void run() {
										cp.hide();
										toSubmit();
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isFinishing()) {
										cp.hide();
										showToast(R.string.toast_connect_fail);
									}
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!isFinishing()) {
									cp.hide();
									showToast(R.string.toast_connect_fail);
								}
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								cp.hide();
								showToast(R.string.toast_connect_fail);
							}
						}
					});
				}
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		uploadUtil.uploadFile(tempFile, "portrait", "http://203.0.113.10:8080/attachController.do?uploadFiles", params);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selection and its counter are static, so they are reset here to give the next refund
		// screen an empty grid.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
	}
}
