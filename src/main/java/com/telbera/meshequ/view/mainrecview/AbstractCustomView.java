/*
 * Base for section views inflated in code. The constructor inflates through an overridable
 * createView and passes the result to viewCreate, where subclasses look up child views; getView
 * returns that same view. Static helpers test a JsonResult and show short toasts.
 */
package com.telbera.meshequ.view.mainrecview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telbera.meshequ.bean.JsonResult;

/**
 * 抽象类表示UI界面布局类
 * 
 */
public  abstract class AbstractCustomView {

	private LayoutInflater inflater;
	private View view;

	/**
	 * Calls overridable methods before any subclass constructor body runs, so fields a subclass
	 * sets in its constructor, such as a stored context, are still null inside viewCreate. Fields
	 * assigned in viewCreate survive only as long as they have no initializer.
	 */
	public AbstractCustomView(Context ctx)
	{
		this.inflater = LayoutInflater.from(ctx);
		this.view = createView(ctx, this.inflater);
		viewCreate(this.view);
	}

	public AbstractCustomView(Context ctx, ViewGroup parent)
	{
		this.inflater = LayoutInflater.from(ctx);
		this.view = createView(ctx, this.inflater, parent);
		viewCreate(this.view);
	}
	
	

	/**
	 * 在这里面setOnClickListener等
	 */
	public void viewCreate(View v) {

	}

    public View getView()
    {
        return this.view;
    }

    /**
     * Both defaults return null, so getView stays null unless the overload the chosen constructor
     * uses is overridden.
     */
    public View createView(Context ctx, LayoutInflater inflater)
    {
    	return null;
    }
    
    public View createView(Context ctx, LayoutInflater inflater, ViewGroup parent)
    {
    	return null;
    }
    
    /**
     * A null result counts as failure.
     */
    public static boolean jsonIsSuccess(JsonResult result){
    	if(result!=null && result.success)
    		return true;
    	return false;
    }
    
    /**
     * Shows nothing for a null result or an empty message.
     */
    public static void jsonShowMsg(Context ctx,JsonResult result){
    	if(result!=null && result.msg!=null && !TextUtils.isEmpty(result.msg)){
    		Toast.makeText(ctx, result.msg, Toast.LENGTH_SHORT).show();
    	}
    }

	public static void showToast(Context ctx,int resId){
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}
}
