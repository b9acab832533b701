/*
 * Base template for the app's fragments, which fixes the order of setup hooks. onCreate caches
 * display metrics, density and a context from BraceletApp, then calls preInitView. onCreateView
 * inflates the subclass layout from getResId, then calls initView and initViewListener. onStart
 * calls initEvent on every start. setUserVisibleHint records visibility in isShow and forwards it
 * to the onVisible and onInvisible hooks.
 */
package com.zenmeno.bracelet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.bracelet.BraceletApp;

/**
 * Base Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected Context mContext;
	protected float density;
	protected DisplayMetrics dm;
	private View rootView;
	/**
	 * A boxed Boolean, so it stays null until setUserVisibleHint is first called.
	 */
	protected Boolean isShow;// 是否显示

	public View getRootView() {
		return rootView;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		density = dm.density;
		mContext = BraceletApp.getInstance();
		preInitView();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root. getRootView returns null until this line has run.
		rootView = LayoutInflater.from(mContext).inflate(getResId(), null);
		initView();
		initViewListener();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		initEvent();
	}


	/**
	 * 获取layout的Id
	 * 
	 * @return
	 */
	protected abstract int getResId();

	/**
	 * 界面初始化之前操作
	 */
	protected abstract void preInitView();

	/**
	 * 界面初始化
	 */
	protected abstract void initView();

	/**
	 * 监听器初始化
	 */
	protected abstract void initViewListener();

	/**
	 * 数据初始化
	 */
	protected abstract void initEvent();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isShow = true;
			onVisible();
		} else {
			// onInvisible is called while isShow is still true; onVisible is called after isShow
			// is already true.
			onInvisible();
			isShow = false;
		}
	}


	/**
	 * 可见事件
	 */
	protected void onVisible() {
	}

	/**
	 * 不可见事件
	 */
	protected void onInvisible() {
	}

}
