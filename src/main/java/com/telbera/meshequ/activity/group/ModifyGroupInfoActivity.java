/*
 * Edits either a group's name or its description, chosen by the title extra. "群名称" shows the
 * single-line field and "群介绍" the multi-line one, each pre-filled with content. The update button
 * requires the visible field to be non-blank after trimming, then posts id plus the trimmed value
 * to saveGroupInfo. On success it broadcasts Main_Update_Group and Update_DataBase_UserGroup and
 * closes. The clear icons empty their field.
 */
package com.telbera.meshequ.activity.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 *   群名称和群介绍修改界面
 */
public class ModifyGroupInfoActivity extends SwipeBackActivity implements View.OnClickListener
{
	private Button        btn_update ;
	private EditText 	 et_single , et_content;
	private LinearLayout   single_layout , content_layout ;
	private ImageView 	 delete_single , delete_content ;
	private String        id , title , content ;
	
	
	
	public static void launche(Context ctx, String id, String title, String content)
	{
		Intent  intent = new Intent() ;
		intent.setClass(ctx, ModifyGroupInfoActivity.class) ;
		intent.putExtra("id", id) ;
		intent.putExtra("title", title) ;
		intent.putExtra("content", content) ;
		ctx.startActivity(intent) ;
	}
	
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_modify_group_info) ;
		initSwipeBackView() ;

		// title serves as both the heading suffix and the mode switch. Any other value leaves both
		// layouts as the layout file sets them, skips validation and sends only id.
		id = getIntent().getStringExtra("id") ;
		title = getIntent().getStringExtra("title") ;
		content = getIntent().getStringExtra("content") ;
		titleText("修改"+title) ;
		
		single_layout = (LinearLayout) findViewById(R.id.single_layout) ;
		content_layout = (LinearLayout) findViewById(R.id.content_layout) ;
		et_single = (EditText) findViewById(R.id.et_single) ;
		et_content = (EditText) findViewById(R.id.et_content) ;
		
		if(title.equals("群名称")){
			single_layout.setVisibility(View.VISIBLE);
			content_layout.setVisibility(View.GONE);
			et_single.setHint("请输入" + title) ;
			et_single.setText(content);
			// Placing the selection at the text length puts the cursor after the pre-filled text,
			// so typing appends to it.
			et_single.setSelection(et_single.getText().length());
		}else if(title.equals("群介绍")){
			single_layout.setVisibility(View.GONE);
			content_layout.setVisibility(View.VISIBLE);
			et_content.setHint("请输入" + title);
			et_content.setText(content);
			et_content.setSelection(et_content.getText().length());
		}
		
		delete_single = (ImageView) findViewById(R.id.delete_single) ;
		delete_content = (ImageView) findViewById(R.id.delete_content) ;
		delete_single.setOnClickListener(this);
		delete_content.setOnClickListener(this);
		
		btn_update = (Button) findViewById(R.id.btn_update) ;
		btn_update.setOnClickListener(this);
	}

	
	private void toConnect()
	{
		// Input that is blank after trimming stops here with a prompt and nothing is sent; a name
		// of three spaces, for example, is rejected.
		if (title.equals("群名称")) {
			if(TextUtils.isEmpty(et_single.getText().toString().trim())){
				showToast("请先输入" + title + "！");
				return;
			}
		} else if (title.equals("群介绍")) {
			if(TextUtils.isEmpty(et_content.getText().toString().trim())){
				showToast("请先输入" + title + "！");
				return;
			}
		}
		
		new MyHttpRequest(MyUrl.IP + "groupController.do?saveGroupInfo")
		{
			@Override
			public void onSuccess(String resultStr)
			{
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// Replies that arrive after the activity has begun finishing are ignored, so a
				// closed screen shows no toast and sends no broadcast.
				if (!isFinishing()) {
					jsonShowMsg(result) ;
					if(jsonIsSuccess(result)){
						//********广播刷新群信息
						Intent update = new Intent();
						// Both broadcasts are sent before finish closes the screen.
						update.setAction(BroadcastConstant.Main_Update_Group);
						sendBroadcast(update);
						//********广播更新数据库中的群信息
						update = new Intent();
						update.setAction(BroadcastConstant.Update_DataBase_UserGroup);
						sendBroadcast(update);
						finish();
					}
				}
			}

			@Override
			public void onFailure(String msg)
			{
				if (!isFinishing()) {
					showToast(R.string.toast_connect_fail);
				}
			}

			@Override
			public void buildParams()
			{
				addParam("id", id);
				// Only the field matching the mode set in initView is added, trimmed the same way
				// as in the validation above.
				if(title.equals("群名称")){
					addParam("groupName", et_single.getText().toString().trim());
				}
				if(title.equals("群介绍")){
					addParam("description", et_content.getText().toString().trim());
				}
			}
		}; 
	}
	
	
	@Override
	public void onClick(View v)
	{
		// Routes the two clear icons and the update button; only the button triggers a request.
		switch(v.getId())
		{
			case R.id.delete_single:
				et_single.setText("");
			break ;
			case R.id.delete_content:
				et_content.setText("");
			break ;
			case R.id.btn_update:
				toConnect() ;
			break ;
		}
	}
	
}
