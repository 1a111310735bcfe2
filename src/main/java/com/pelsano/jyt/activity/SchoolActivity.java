/*
 * Shows a grid of five school sections and opens the matching screen for a tapped cell or for a
 * section number received in a broadcast. Each resume compares the ids of the model stored through
 * DbUtils with the ids from MealIdProvider, sets the new-flag on the first three cells and redraws
 * the grid.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.AllMaxIdModel;
import com.pelsano.jyt.model.SchoolItemModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbUtils;
import unnamed.LogUtil;
import unnamed.MealIdProvider;
import unnamed.SchoolItemAdapter;
import unnamed.StringUtil;

public class SchoolActivity extends JytActivityBase implements AdapterView.OnItemClickListener
{

	private GridView gridView;

	/**
	 * Fixed order: indexes 0 to 4 match the cases in openSection, and onResume sets the new-flag
	 * only on the first three.
	 */
	private List<SchoolItemModel> items;
	private SchoolItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The order below matters: initView gives the grid the adapter built in initData, and
		// bindListener needs the grid found in initView.
		setContentView(R.layout.activity_school);
		// 初始化网格数据
		initData();
		// 初始化视图
		initView();
		// 绑定监听器
		bindListener();
	}

	/**
	 * 点击item事件
	 * 0为班级动态
	 * 1为学校新闻
	 * 2为学校简介
	 * 3为相册
	 * 4为添加，提示正在开发中
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		openSection(position);

	}

	/**
	 * 初始化网格数据
	 */
	private void initData()
	{
		items = new ArrayList<SchoolItemModel>();

		SchoolItemModel item = new SchoolItemModel();
		item.setItemName("班级动态");
		item.setItemResId(R.drawable.school_item_1_bg);
		items.add(item);

		item = new SchoolItemModel();
		item.setItemName("学校动态");
		item.setItemResId(R.drawable.school_item_2_bg);
		items.add(item);

		item = new SchoolItemModel();
		item.setItemName("学校简介");
		item.setItemResId(R.drawable.school_item_3_bg);
		items.add(item);

		item = new SchoolItemModel();
		item.setItemName("相册");
		item.setItemResId(R.drawable.school_item_4_bg);
		items.add(item);

		item = new SchoolItemModel();
		item.setItemName("添加");
		item.setItemResId(R.drawable.school_item_5_bg);
		items.add(item);

		adapter = new SchoolItemAdapter(SchoolActivity.this, items);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView()
	{
		gridView = (GridView) findViewById(R.id.gv_school);
		gridView.setAdapter(adapter);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener()
	{
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume()
	{
		// An id in the stored model greater than the one from MealIdProvider marks that cell new,
		// and an equal or smaller one clears the mark; for example 12 against 10 sets 1.
		AllMaxIdModel syncModel = DbUtils.findFirst(AllMaxIdModel.class);
		AllMaxIdModel savedModel = MealIdProvider.createAllMaxIdModel();
		// If either model is null the flags keep their previous values, but the grid is still
		// redrawn.
		if (syncModel != null && savedModel != null)
		{
			LogUtil.debug("aaa", syncModel.toString());
			LogUtil.debug("aaa", savedModel.toString());
			if (syncModel.getNewId1() > savedModel.getNewId1())
			{
				items.get(0).setHasNew(1);
			}
			else
			{
				items.get(0).setHasNew(0);
			}

			if (syncModel.getNewId2() > savedModel.getNewId2())
			{
				items.get(1).setHasNew(1);
			}
			else
			{
				items.get(1).setHasNew(0);
			}

			if (syncModel.getNewId3() > savedModel.getNewId3())
			{
				items.get(2).setHasNew(1);
			}
			else
			{
				items.get(2).setHasNew(0);
			}
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onBroadcastAction(String action, Object data)
	{
		// The push carries the section as a string, such as "3" for the album. A value that is not
		// a string or not a number is caught and only printed. The base handler runs in every
		// case.
		if (!StringUtil.isEmpty(action) && "KEY_PUSH_NEWS_MODEL".equals(action))
		{
			LogUtil.debug("aaa", "收到广播" + data);
			try
			{
				int section = Integer.parseInt((String) data);
				openSection(section);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onBroadcastAction(action, data);
	}
	
	private void openSection(int section)
	{
		// Any number outside 0 to 4 does nothing.
		switch (section)
		{
			case 0:
				startActivity(new Intent(this, ClassNewsActivity.class));
				break;
			case 1:
				startActivity(new Intent(this, SchoolNewsActivity.class));
				break;
			case 2:
				startActivity(new Intent(this, SchoolInfoActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, AlbumActivity.class));
				break;
			case 4:
				showToast("正在开发中...");
				break;
		}
		
	}

}
