/*
 * Lets the user pick a robot figure, dress it with server-side effects and save the result. The
 * figure comes from a stored preference, a gallery pick, a camera shot or a built-in drawable.
 * Category buttons set currentType and refill the shared mData4Show list that the horizontal list
 * shows. Tapping an item sends currentType, the item code and imagePath to the server, which
 * returns a composed image string plus age and gender. Pictures reach the server through
 * sendPotrait, whose upload callback stores the returned download path in imagePath and, depending
 * on the type tag, chains into processImage or updateFeature. Confirm either hands the result to
 * FirstLogonActivity or uploads and saves it as the user's figure.
 */
package com.telbera.meshequ.activity.robot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.login.FirstLogonActivity;
import com.telbera.meshequ.bean.FeatureBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.UploadUtil;
import com.telbera.meshequ.util.face.FaceUtil;
import com.telbera.meshequ.util.tecent.Img2Base64Util;
import com.telbera.meshequ.view.ListGridExtend.HorizontalListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotFeatureActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView topTitleTv;
	private ImageButton topLeftIB;

	private TextView tv_func_ori;
	private TextView tv_func_paper;
	private TextView tv_func_clother;
	private TextView tv_func_beauty;
	private ImageView iv_feature_first;
	private ImageView iv_bg_first;
	private HorizontalListView hlv_func_items;
	/**
	 * Read from the launching intent; when true, confirm forwards the composed result to
	 * FirstLogonActivity instead of uploading it here.
	 */
	private boolean firstLogon = false;
	
	private RobotFeatureAdapter mAdapter;
	
	private Toast mToast;
	private ProgressDialog mProDialog;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a gallery
	 * pick from a camera shot.
	 */
	private final int REQUEST_PICTURE_CHOOSE = 1;
	private final int REQUEST_CAMERA_IMAGE = 2;
	
	/**
	 * Last decoded and rotated photo; the original-category button shows it in online_img when it
	 * is not null.
	 */
	private Bitmap mImage = null;
	private Bitmap mImageTmp = null;
	/**
	 * Target file the camera app writes into; onActivityResult reads the photo back from this
	 * path, so it must be set before the capture intent starts.
	 */
	private File mPictureFile;
	/**
	 * Server-side path of the current source figure: taken from preferences at start, or replaced
	 * by the downloadUrl of each successful upload; sent as both the compose source and the saved
	 * figure path.
	 */
	private String imagePath;
	/**
	 * Image string from the last successful compose call; it is decoded into a bitmap for display
	 * and for the upload on confirm.
	 */
	private String displayUrl;


	// 开始时显示
	private List<FeatureBean> mData4Show = new ArrayList<FeatureBean>();
	private Button online_pick;
	private Button feature_confirm;
	/**
	 * Selected category, 0 to 3, sent as the "type" parameter; starting at 1 makes the first list
	 * shown the one built by initDataPaper.
	 */
	private int currentType = 1;
	/**
	 * Progress shown while composing; hidden by the compose request callbacks or by
	 * hideUploadProgress for the "default" upload.
	 */
	private CommitProgress cp;
	/**
	 * Progress shown while confirming; hidden by updateFeature's callbacks or by
	 * hideUploadProgress for the "userFeature" upload.
	 */
	private CommitProgress cp2;
	/**
	 * Item last tapped in the list; its code becomes the "model" parameter of the compose request.
	 */
	private FeatureBean dataItem;
	/**
	 * Age and gender from the compose response, passed on to FirstLogonActivity when firstLogon is
	 * set.
	 */
	private int age;
	private int gender;
	private Button online_camera;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_robot_feature);
		// Defaults to false, so an intent without the extra takes the normal save path on confirm.
		firstLogon = getIntent().getBooleanExtra("firstLogon", false);
		
		topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
		topTitleTv.setText("修改形象");
		topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
		topLeftIB.setVisibility(View.VISIBLE);
		topLeftIB.setImageResource(R.drawable.icon_back);
		topLeftIB.setOnClickListener(this);
		
		
		tv_func_ori = (TextView)findViewById(R.id.tv_func_ori);
		tv_func_paper = (TextView)findViewById(R.id.tv_func_paper);
		tv_func_clother = (TextView)findViewById(R.id.tv_func_clother);
		tv_func_beauty = (TextView)findViewById(R.id.tv_func_beauty);
		iv_feature_first = (ImageView)findViewById(R.id.iv_feature_first);
		iv_bg_first = (ImageView)findViewById(R.id.iv_bg_first);
		// A stored figure fills imagePath, so compose and confirm can use it without a new upload.
		if (StringUtil.isNotEmpty(PrefereUtil.getString(PrefereUtil.HOME_USER_FIGURE))) {
			imagePath = PrefereUtil.getString(PrefereUtil.HOME_USER_FIGURE);
			MyFunc.displayImage("http://203.0.113.10:8081/" + PrefereUtil.getString(PrefereUtil.HOME_USER_FIGURE), iv_feature_first);
		}
		if (StringUtil.isNotEmpty(PrefereUtil.getString(PrefereUtil.HOME_BACKGROUND))) {
			MyFunc.displayImage("http://203.0.113.10:8081/" + PrefereUtil.getString(PrefereUtil.HOME_BACKGROUND), iv_bg_first);
		}
		hlv_func_items = (HorizontalListView)findViewById(R.id.hlv_func_items);
		
		tv_func_ori.setOnClickListener(this);
		tv_func_paper.setOnClickListener(this);
		tv_func_clother.setOnClickListener(this);
		tv_func_beauty.setOnClickListener(this);
		online_camera = (Button) findViewById(R.id.online_camera);
		online_camera.setOnClickListener(this);
		online_pick = (Button)findViewById(R.id.online_pick);
		feature_confirm = (Button) findViewById(R.id.feature_confirm);
		online_pick.setOnClickListener(this);
		feature_confirm.setOnClickListener(this);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mProDialog = new ProgressDialog(this);
		mProDialog.setCancelable(true);
		mProDialog.setTitle("请稍后");
		mProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		
		// The adapter is given the same list object that the initData methods clear and refill in
		// place, so notifyDataSetChanged is enough to show a new category.
		mAdapter = new RobotFeatureAdapter(this, mData4Show);
		hlv_func_items.setAdapter(mAdapter );
		hlv_func_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The list fills mData4Show in display order, so the position maps directly to an
				// item.
				dataItem = mData4Show.get(position);
				if (dataItem != null) {
					cp = new CommitProgress(RobotFeatureActivity.this, "正在合成图片");
					processImage();
					
				}
				
			}
		});
		
		// currentType is 1 here, so the list opens filled with the initDataPaper items.
		refreshFaceUI();
	}

	// 展示合成后的形象图片
	public void refreshFeatur(String url){
	 // The argument is the image string from the server, decoded into a bitmap by Img2Base64Util
	 // rather than loaded over the network.
	 iv_feature_first.setImageBitmap(Img2Base64Util.stringtoBitmap(url));
	}

	
	/**
	 * Runs a compose request, or first uploads a default figure when none is known yet.
	 */
	private void processImage(){
		// With no figure, the built-in drawable is written to a temp file and uploaded as
		// "default"; the upload callback sets imagePath and calls processImage again, which then
		// takes the request branch below.
		if (StringUtil.isEmpty(imagePath)) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.robot_standby_girl_01);
			File tmpFile = BitmapUtils.BitmapToFile(bmp, MyConstant.IMAGE_DIR, "upload_file_"
					+ System.currentTimeMillis() + "_idcard.jpg");
			sendPotrait(tmpFile, "default");
		}else{
		
			// The request is built and sent from the MyHttpRequest instance; buildParams reads
			// currentType, dataItem and imagePath when it runs.
			new MyHttpRequest(MyUrl.IP + "userPositionController.do?getPtuFaceage") {
				@Override
				public void buildParams() {
					addParam("type", "" + currentType);
					addParam("model",dataItem.code );
					addParam("imagePath", imagePath);
				}
	
				@Override
				public void onSuccess(String resultStr) {
					cp.hide();
					JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
					if (jsonIsSuccess(result)) {
						try {
							// result.obj holds a JSON object string with "image", "age" and
							// "gender"; a missing key throws JSONException, which is only printed.
							JSONObject obj = new JSONObject(result.obj);
							displayUrl = obj.getString("image");
							age = obj.getInt("age");
							gender = obj.getInt("gender");
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						refreshFeatur(displayUrl);
					} else {
						showToast("获取数据失败");
					}
				}
	
				@Override
				public void onFailure(String msg) {
					cp.hide();
					showToast(R.string.toast_connect_fail);
				}
			};
		}
	}
	/**
	 * Highlights the button for currentType, resets the others and refills the list for that
	 * category.
	 */
	private void refreshFaceUI(){
		switch(currentType){
		case 0:
			tv_func_ori.setBackgroundResource(R.drawable.circle_selected);
			tv_func_paper.setBackgroundResource(R.drawable.circle_normal);
			tv_func_clother.setBackgroundResource(R.drawable.circle_normal);
			tv_func_beauty.setBackgroundResource(R.drawable.circle_normal);
			
			// The original category has no effect items, so the list is emptied.
			mData4Show.clear();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
				hlv_func_items.setSelection(0);
			}

			break;
			
		case 1:
			tv_func_ori.setBackgroundResource(R.drawable.circle_normal);
			tv_func_paper.setBackgroundResource(R.drawable.circle_selected);
			tv_func_clother.setBackgroundResource(R.drawable.circle_normal);
			tv_func_beauty.setBackgroundResource(R.drawable.circle_normal);
			
			initDataPaper();
			if(mAdapter != null){
				hlv_func_items.setSelection(0);
				// The adapter is set again after moving the selection to 0, so the new list is
				// shown from its first item.
				hlv_func_items.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			
			
			
			break;
		case 2:
			tv_func_ori.setBackgroundResource(R.drawable.circle_normal);
			tv_func_paper.setBackgroundResource(R.drawable.circle_normal);
			tv_func_clother.setBackgroundResource(R.drawable.circle_selected);
			tv_func_beauty.setBackgroundResource(R.drawable.circle_normal);
			
			initDataClother();
			if(mAdapter != null){
				hlv_func_items.setSelection(0);
				hlv_func_items.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			
		
			break;
		case 3:
			tv_func_ori.setBackgroundResource(R.drawable.circle_normal);
			tv_func_paper.setBackgroundResource(R.drawable.circle_normal);
			tv_func_clother.setBackgroundResource(R.drawable.circle_normal);
			tv_func_beauty.setBackgroundResource(R.drawable.circle_selected);
			
			initDataBeauty();
			if(mAdapter != null){
				hlv_func_items.setSelection(0);
				hlv_func_items.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			
			break;

		}
		
	}

	/**
	 * Handles every click: the two picture sources, the four category buttons, confirm and back.
	 */
	@Override
	public void onClick(View v) {
		int i = 0;
		switch (v.getId()) {
		case R.id.online_pick:
			Intent intent = new Intent();
			intent.setType("image/*"); //mime type
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, REQUEST_PICTURE_CHOOSE);
			break;
		case R.id.online_camera:
			// The file name uses the current time in seconds, so each shot gets a new name in the
			// external storage root.
			mPictureFile = new File(Environment
					.getExternalStorageDirectory(), "picture"
			+ System.currentTimeMillis() / 1000 + ".jpg");
			
			Intent mIntent = new Intent();
			mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);// 设置Action为拍照
			
		
			// With EXTRA_OUTPUT the photo goes to mPictureFile, and onActivityResult reads it from
			// there instead of from the result intent.
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(mPictureFile));// 将拍取的照片保存到指定URI
			mIntent.putExtra("orientation", 0);
			startActivityForResult(mIntent, REQUEST_CAMERA_IMAGE);
			
			break;
			
			
		case R.id.tv_func_ori:
            currentType = 0;
            refreshFaceUI();
            // Without a decoded photo the method returns at once; otherwise the photo is shown in
            // online_img.
            if(mImage != null){
            	((ImageView)findViewById(R.id.online_img)).setImageBitmap(mImage);
            }else{
            	return ;
            }
			
			
			break;
		case R.id.tv_func_paper:
			currentType = 1;
			refreshFaceUI();
			break;
		case R.id.tv_func_clother:
			currentType = 2;
			refreshFaceUI();
			break;
		case R.id.tv_func_beauty:
			currentType = 3;
			refreshFaceUI();
			break;
			
		case R.id.feature_confirm:
			// Three cases: a composed image is uploaded and then saved, a known figure path is
			// saved directly, and with neither the screen just closes.
			if(firstLogon){
				Intent in = new Intent();
				in.setClass(this, FirstLogonActivity.class);
				in.putExtra("displayUrl", displayUrl);
				in.putExtra("age", age);
				in.putExtra("gender", gender);
				
				startActivity(in);
				finish();
			}else{
				if(StringUtil.isNotEmpty(displayUrl)){
					cp2 = new CommitProgress(this,"正在设置");
					
					// The composed string is turned back into a bitmap and written to a temp file;
					// the "userFeature" upload then sets imagePath and calls updateFeature.
					File tmpFile = BitmapUtils.BitmapToFile(Img2Base64Util.stringtoBitmap(displayUrl), MyConstant.IMAGE_DIR, "upload_file_"
				                    + System.currentTimeMillis() + "_idcard.jpg");
					sendPotrait(tmpFile,"userFeature");
				}else if(StringUtil.isNotEmpty(imagePath)){
					//更新集合机器人形象
					cp2 = new CommitProgress(this,"正在设置");
					// Without a composed image, the current imagePath, stored or freshly uploaded,
					// is saved as the figure.
					updateFeature(); 
				}else{
					finish();
				}
			}
			break;
		case R.id.bar_left_ib:
			finish();
			break;
		default:
			break;
		}
		
		if (i != 0) {
			mProDialog.dismiss();
			showTip("出现错误：" + i);
		}
	}

	/**
	 * Saves imagePath as the user's figure on the server; on success the preference is updated
	 * too, so the next launch shows the same figure.
	 */
	private void updateFeature() {
		new MyHttpRequest(MyUrl.IP + "userPositionController.do?updateUserCommunication") {
			@Override
			public void buildParams() {
				addParam("userFigurePath", imagePath);
			}

			@Override
			public void onSuccess(String resultStr) {
				cp2.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonIsSuccess(result)) {
					// Stored only after the server confirms, so the preference and the server
					// agree.
					PrefereUtil.putString(PrefereUtil.HOME_USER_FIGURE, imagePath);
					showToast("设置完成");
					finish();
				}
			}

			@Override
			public void onFailure(String msg) {
				cp2.hide();
				showToast(R.string.toast_connect_fail);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled pickers and cameras end here, so data is only read for RESULT_OK.
		if (resultCode != Activity.RESULT_OK)
			return;

		if (requestCode == REQUEST_PICTURE_CHOOSE) {
			String fileSrc = null;
			// A file URI already holds a path; any other URI is looked up in the media store for
			// its DATA column.
			if ("file".equals(data.getData().getScheme())) {
				fileSrc = data.getData().getPath();
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data.getData(),
						proj, null, null, null);
				// A null cursor or an empty result leaves fileSrc null, which is reported just
				// below.
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							fileSrc = cursor.getString(idx);
						}
					} finally {
						cursor.close();
					}
				}
			}
			if (fileSrc == null) {
				showTip("图片信息无法正常获取！");
				return;
			}
			// The chosen file goes on to FaceUtil.cropPicture instead of being used directly.
			FaceUtil.cropPicture(RobotFeatureActivity.this, Uri.fromFile(new File(fileSrc)));
		} else if (requestCode == REQUEST_CAMERA_IMAGE) {
			// mPictureFile can be null here, for example when the activity was recreated while the
			// camera was open.
			if (null == mPictureFile) {
				showTip("拍照失败，请重试");
				return;
			}
			String fileSrc = mPictureFile.getAbsolutePath();
			// The new photo is added to the media store before it is passed on to
			// FaceUtil.cropPicture.
			updateGallery(fileSrc);
			FaceUtil.cropPicture(RobotFeatureActivity.this, Uri.fromFile(new File(fileSrc)));
		} else if (requestCode == 3) {
			// Request code 3 is read as a result carrying a bitmap in the "data" extra, which is
			// saved through FaceUtil before the path is read back.
			Bitmap bmp = data.getParcelableExtra("data");
			if (bmp != null) {
				FaceUtil.saveBitmapToFile(RobotFeatureActivity.this, bmp);
			}
			// The file path is read back from FaceUtil whether or not a bitmap came with the
			// intent.
			String fileSrc = FaceUtil.getImagePath(RobotFeatureActivity.this);
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only returns no bitmap and just fills outWidth and outHeight for the
            // next step.
            options.inJustDecodeBounds = true;
            mImage = BitmapFactory.decodeFile(fileSrc, options);
            
            // Scales so neither side exceeds about 1024 pixels: 3000x2000 gives max(2.93, 1.95),
            // rounded up to 3, while 800x600 gives 1 and decodes at full size.
            options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                    (double) options.outWidth / 1024f,
                    (double) options.outHeight / 1024f)));
            options.inJustDecodeBounds = false;
            mImage = BitmapFactory.decodeFile(fileSrc, options);
            if(mImage == null){
            	showTip("图片信息无法正常获取！");
				return;
            }
            
            // The photo is turned by its stored orientation so it appears upright before display
            // and upload.
            int degree = FaceUtil.readPictureDegree(fileSrc);
            if(degree != 0) {
            	mImage = FaceUtil.rotateImage(degree,mImage);
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            ImageView imageView = (ImageView) findViewById(R.id.iv_feature_first);
            imageView.setImageBitmap(mImage);
            // The photo is shown at once and uploaded as "feature"; that callback only updates
            // imagePath, so the next item tap composes from this photo.
            File tmpFile = BitmapUtils.BitmapToFile(mImage, MyConstant.IMAGE_DIR, "upload_file_"
                    + System.currentTimeMillis() + "_idcard.jpg");
            sendPotrait(tmpFile,"feature");
		}
	}
	
	/**
	 * Uploads a file with a type tag; the callback handles a session timeout, stores the returned
	 * path and chooses the next step by that tag.
	 */
	private void sendPotrait(final File tempFile,final String type) {
		
		UploadUtil uploadUtil = UploadUtil.getInstance();
		    uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
		        @Override
		        public void initUpload(int fileSize) {}

		        @Override
		        public void onUploadProcess(int uploadSize) {
		            int size = 0;
		            try {
		                FileInputStream fis = new FileInputStream(tempFile);
		                size = fis.available();
		                fis.close();
		            } catch (FileNotFoundException e) {
		                e.printStackTrace();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }

		        @Override
		        public void onUploadDone(int responseCode, String message) {
		        	// A reply that does not start with "{" counts as a failure: the progress for
		        	// the type is hidden and a connect-fail toast is shown.
		        	if(message.trim().startsWith("{")){
		        		final JsonResult jsonResult = JSON.parseObject(message, JsonResult.class);
		        		// After a session timeout the app logs in again and uploads the same file
		        		// with the same tag, so the chained step still runs once the login
		        		// succeeds.
		        		if(jsonResult.status!=null && jsonResult.status.equals("sessionTimeOut")){
		        			MyHttpRequest.autoLogin(new MyHttpRequest.LoginCallBack() {
		        				@Override
		        				public void onSuccess(String resultStr) {
		        					sendPotrait(tempFile,type);
		        				}
		        				@Override
		        				public void onFailure(String msg) {
		        					showToast(R.string.toast_connect_fail);
		        				}
		        			});
		        		}else if(jsonObjNotNull(jsonResult) && JSON.parseArray(jsonResult.obj).size()!=0){
		        			// Only the first entry of the returned array is used; its downloadUrl
		        			// becomes the new figure path.
		        			imagePath=JSON.parseArray(jsonResult.obj).getJSONObject(0).getString("downloadUrl");
		        			// "default" resumes the compose request that was waiting for a figure,
		        			// and "userFeature" goes on to save the figure; "feature" stops once
		        			// imagePath is set.
		        			if("default".equals(type)){
		        				processImage();
		        			}
		        			if("userFeature".equals(type)){
		        				updateFeature(); 
		           			 }
		        			runOnUiThread(new Runnable() {
		        				@Override
		        				public void run() {
		        					jsonShowMsg(jsonResult);
		        				}
		        			});
		        		}else{
		        			// A JSON reply without a non-empty obj array is treated like a connect
		        			// failure.
		        			hideUploadProgress(type);
		        			showToast(R.string.toast_connect_fail);
		        		}
		        	}else{
		        		hideUploadProgress(type);
		        		runOnUiThread(new Runnable() {
		        			@Override
		        			public void run() {
		        				showToast(R.string.toast_connect_fail);
		        			}
		        		});
		        	}
		        }
		    });
		    Map<String,String> params=new HashMap<String, String>();
		    String url="http://upload.example:8080/attachController.do?uploadFiles";
		    uploadUtil.uploadFile(tempFile, type, url,params);
	}

	/**
	 * Maps an upload tag to the progress it opened: "default" to cp, "userFeature" to cp2;
	 * "feature" has none to hide.
	 */
	private void hideUploadProgress(final String type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("default".equals(type) && cp != null) cp.hide();
				if ("userFeature".equals(type) && cp2 != null) cp2.hide();
			}
		});
	}

	@Override
	public void finish() {
		// The dialog is dismissed before super.finish so it is not left attached to a closing
		// window.
		if (mProDialog != null) mProDialog.dismiss();
		super.finish();
	}

	/**
	 * 文件浏览器响应媒体事件
	 * */
	private void updateGallery(String filename) {
		// Lets the media store index the new photo so gallery apps can list it; the completion
		// listener does nothing.
		MediaScannerConnection.scanFile(this, new String[] { filename
		}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	/**
	 * A single Toast is reused, so a new tip replaces the text of the one on screen.
	 */
	private void showTip(String str) {
		mToast.setText(str);
		mToast.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//纸样列表
	private void initDataPaper(){
		// Clears the shared list and adds 22 items with codes "1" to "22"; the code goes to the
		// server as "model".
		mData4Show.clear();
		// The loop bounds match the cases, so the default branch never runs.
		for (int i = 1; i < 23; i++) {
			FeatureBean data = new FeatureBean();
			data.code = i+"";
			switch (i) {
			case 1:
				data.title = "埃及妆";
				data.srcDrawable = R.drawable.facedecoration_1;
				break;
			case 2:
				data.title = "巴西土著妆";
				data.srcDrawable = R.drawable.facedecoration_2;
				break;
				
			case 3:
				data.title = "灰姑娘妆";
				data.srcDrawable = R.drawable.facedecoration_3;
				break;
			case 4:
				data.title = "恶魔妆";
				data.srcDrawable = R.drawable.facedecoration_4;
				break;
			case 5:
				data.title = "武媚娘妆";
				data.srcDrawable = R.drawable.facedecoration_5;
				break;
			case 6:
				data.title = "星光薰衣草";
				data.srcDrawable = R.drawable.facedecoration_6;
				break;
			case 7:
				data.title = "花千骨";
				data.srcDrawable = R.drawable.facedecoration_7;
				break;
			case 8:
				data.title = "僵尸妆";
				data.srcDrawable = R.drawable.facedecoration_8;
				break;
			case 9:
				data.title = "爱国妆";
				data.srcDrawable = R.drawable.facedecoration_9;
				break;
			case 10:
				data.title = "小胡子妆";
				data.srcDrawable = R.drawable.facedecoration_10;
				break;
			case 11:
				data.title = "美羊羊妆";
				data.srcDrawable = R.drawable.facedecoration_11;
				break;
			case 12:
				data.title = "火影鸣人妆";
				data.srcDrawable = R.drawable.facedecoration_12;
				break;
			case 13:
				data.title = "刀马旦妆";
				data.srcDrawable = R.drawable.facedecoration_13;
				break;
			case 14:
				data.title = "泡泡妆";
				data.srcDrawable = R.drawable.facedecoration_14;
				break;
			case 15:
				data.title = "桃花妆";
				data.srcDrawable = R.drawable.facedecoration_15;
				break;
				
			case 16:
				data.title = "女皇妆";
				data.srcDrawable = R.drawable.facedecoration_16;
				break;
			case 17:
				data.title = "权志龙";
				data.srcDrawable = R.drawable.facedecoration_17;
				break;
			case 18:
				data.title = "撩妹妆";
				data.srcDrawable = R.drawable.facedecoration_18;
				break;
			case 19:
				data.title = "印第安妆";
				data.srcDrawable = R.drawable.facedecoration_19;
				break;
			case 20:
				data.title = "印度妆";
				data.srcDrawable = R.drawable.facedecoration_20;
				break;
			case 21:
				data.title = "萌兔妆";
				data.srcDrawable = R.drawable.facedecoration_21;
				break;
			case 22:
				data.title = "大圣妆";
				data.srcDrawable = R.drawable.facedecoration_22;
				break;
			
			default:
				break;
			}
			mData4Show.add(data);
		}
	}
	
	private void initDataBeauty(){
		// Same pattern with 23 items, codes "1" to "23", for category 3.
		mData4Show.clear();
		for (int i = 1; i < 24; i++) {
			FeatureBean data = new FeatureBean();
			data.code = i + "";
			switch (i) {
			case 1:
				data.title = "日系妆-芭比粉";
				data.srcDrawable = R.drawable.facecosmetic_1;
				break;
			case 2:
				data.title = "日系妆-清透";
				data.srcDrawable = R.drawable.facecosmetic_2;
				break;
			case 3:
				data.title = "日系妆-烟灰";
				data.srcDrawable = R.drawable.facecosmetic_3;
				break;
			case 4:
				data.title = "日系妆-自然";
				data.srcDrawable = R.drawable.facecosmetic_4;
				break;
				
			case 5:
				data.title = "日系妆-樱花粉";
				data.srcDrawable = R.drawable.facecosmetic_5;
				break;
			case 6:
				data.title = "日系妆-原宿红";
				data.srcDrawable = R.drawable.facecosmetic_6;
				break;
			case 7:
				data.title = "韩妆-闪亮";
				data.srcDrawable = R.drawable.facecosmetic_7;
				break;
			case 8:
				data.title = "韩妆-粉紫";
				data.srcDrawable = R.drawable.facecosmetic_8;
				break;
			case 9:
				data.title = "韩妆-粉嫩";
				data.srcDrawable = R.drawable.facecosmetic_9;
				break;
			case 10:
				data.title = "韩妆-自然";
				data.srcDrawable = R.drawable.facecosmetic_10;
				break;
			case 11:
				data.title = "韩妆-清透";
				data.srcDrawable = R.drawable.facecosmetic_11;
				break;
			case 12:
				data.title = "韩妆-大地色";
				data.srcDrawable = R.drawable.facecosmetic_12;
				break;
			
			case 13:
				data.title = "韩妆-玫瑰";
				data.srcDrawable = R.drawable.facecosmetic_13;
				break;
			case 14:
				data.title = "裸妆-自然";
				data.srcDrawable = R.drawable.facecosmetic_14;
				break;
			case 15:
				data.title = "裸妆-清透";
				data.srcDrawable = R.drawable.facecosmetic_15;
				break;
			case 16:
				data.title = "裸妆-桃粉";
				data.srcDrawable = R.drawable.facecosmetic_16;
				break;
			case 17:
				data.title = "裸妆-橘粉";
				data.srcDrawable = R.drawable.facecosmetic_17;
				break;
			case 18:
				data.title = "裸妆-春夏";
				data.srcDrawable = R.drawable.facecosmetic_18;
				break;
			case 19:
				data.title = "裸妆-秋冬";
				data.srcDrawable = R.drawable.facecosmetic_19;
				break;
			case 20:
				data.title = "主题妆-经典复古";
				data.srcDrawable = R.drawable.facecosmetic_20;
				break;
			case 21:
				data.title = "主题妆-性感混血";
				data.srcDrawable = R.drawable.facecosmetic_21;
				break;
			case 22:
				data.title = "主题妆-炫彩明眸";
				data.srcDrawable = R.drawable.facecosmetic_22;
				break;
			case 23:	
				data.title = "主题妆-紫色魅惑";
				data.srcDrawable = R.drawable.facecosmetic_23;
				break;
			
			default:
				break;
			}
			mData4Show.add(data);
		}
	}
	
	private void initDataClother(){
		mData4Show.clear();
		// Same pattern with 42 items, codes "1" to "42", for category 2; titles repeat, but each
		// code is unique.
		for (int i = 1; i < 43; i++) {
			FeatureBean data = new FeatureBean();
			data.code = i + "";
			switch (i) {
			case 1:
				data.title = "日系妆-芭比粉";
				data.srcDrawable = R.drawable.facemerge_1;
				break;
			case 2:
				data.title = "日系妆-清透";
				data.srcDrawable = R.drawable.facemerge_2;
				break;
			case 3:
				data.title = "日系妆-烟灰";
				data.srcDrawable = R.drawable.facemerge_3;
				break;
			case 4:
				data.title = "日系妆-自然";
				data.srcDrawable = R.drawable.facemerge_4;
				break;
				
			case 5:
				data.title = "日系妆-樱花粉";
				data.srcDrawable = R.drawable.facemerge_5;
				break;
			case 6:
				data.title = "日系妆-原宿红";
				data.srcDrawable = R.drawable.facemerge_6;
				break;
			case 7:
				data.title = "韩妆-闪亮";
				data.srcDrawable = R.drawable.facemerge_7;
				break;
			case 8:
				data.title = "韩妆-粉紫";
				data.srcDrawable = R.drawable.facemerge_8;
				break;
			case 9:
				data.title = "韩妆-粉嫩";
				data.srcDrawable = R.drawable.facemerge_9;
				break;
			case 10:
				data.title = "韩妆-自然";
				data.srcDrawable = R.drawable.facemerge_10;
				break;
			case 11:
				data.title = "韩妆-清透";
				data.srcDrawable = R.drawable.facemerge_11;
				break;
			case 12:
				data.title = "韩妆-大地色";
				data.srcDrawable = R.drawable.facemerge_12;
				break;
			
			case 13:
				data.title = "韩妆-玫瑰";
				data.srcDrawable = R.drawable.facemerge_13;
				break;
			case 14:
				data.title = "裸妆-自然";
				data.srcDrawable = R.drawable.facemerge_14;
				break;
			case 15:
				data.title = "裸妆-清透";
				data.srcDrawable = R.drawable.facemerge_15;
				break;
			case 16:
				data.title = "裸妆-桃粉";
				data.srcDrawable = R.drawable.facemerge_16;
				break;
			case 17:
				data.title = "裸妆-橘粉";
				data.srcDrawable = R.drawable.facemerge_17;
				break;
			case 18:
				data.title = "裸妆-春夏";
				data.srcDrawable = R.drawable.facemerge_18;
				break;
			case 19:
				data.title = "裸妆-秋冬";
				data.srcDrawable = R.drawable.facemerge_19;
				break;
			case 20:
				data.title = "主题妆-经典复古";
				data.srcDrawable = R.drawable.facemerge_20;
				break;
			
			case 21:
				data.title = "日系妆-芭比粉";
				data.srcDrawable = R.drawable.facemerge_21;
				break;
			case 22:
				data.title = "日系妆-清透";
				data.srcDrawable = R.drawable.facemerge_22;
				break;
			case 23:
				data.title = "日系妆-烟灰";
				data.srcDrawable = R.drawable.facemerge_23;
				break;
			case 24:
				data.title = "日系妆-自然";
				data.srcDrawable = R.drawable.facemerge_24;
				break;
				
			case 25:
				data.title = "日系妆-樱花粉";
				data.srcDrawable = R.drawable.facemerge_25;
				break;
			case 26:
				data.title = "日系妆-原宿红";
				data.srcDrawable = R.drawable.facemerge_26;
				break;
			case 27:
				data.title = "韩妆-闪亮";
				data.srcDrawable = R.drawable.facemerge_27;
				break;
			case 28:
				data.title = "韩妆-粉紫";
				data.srcDrawable = R.drawable.facemerge_28;
				break;
			case 29:
				data.title = "韩妆-粉嫩";
				data.srcDrawable = R.drawable.facemerge_29;
				break;
			case 30:
				data.title = "韩妆-自然";
				data.srcDrawable = R.drawable.facemerge_30;
				break;
			
			case 31:
				data.title = "日系妆-芭比粉";
				data.srcDrawable = R.drawable.facemerge_31;
				break;
			case 32:
				data.title = "日系妆-清透";
				data.srcDrawable = R.drawable.facemerge_32;
				break;
			case 33:
				data.title = "日系妆-烟灰";
				data.srcDrawable = R.drawable.facemerge_33;
				break;
			case 34:
				data.title = "日系妆-自然";
				data.srcDrawable = R.drawable.facemerge_34;
				break;
				
			case 35:
				data.title = "日系妆-樱花粉";
				data.srcDrawable = R.drawable.facemerge_35;
				break;
			case 36:
				data.title = "日系妆-原宿红";
				data.srcDrawable = R.drawable.facemerge_36;
				break;
			case 37:
				data.title = "韩妆-闪亮";
				data.srcDrawable = R.drawable.facemerge_37;
				break;
			case 38:
				data.title = "韩妆-粉紫";
				data.srcDrawable = R.drawable.facemerge_38;
				break;
			case 39:
				data.title = "韩妆-粉嫩";
				data.srcDrawable = R.drawable.facemerge_39;
				break;
			case 40:
				data.title = "韩妆-自然";
				data.srcDrawable = R.drawable.facemerge_30;
				break;
			
			case 41:
				data.title = "日系妆-芭比粉";
				data.srcDrawable = R.drawable.facemerge_41;
				break;
			case 42:
				data.title = "日系妆-清透";
				data.srcDrawable = R.drawable.facemerge_42;
				break;
			
			default:
				break;
			}
			mData4Show.add(data);
		}
	}


}
