/*
 * Opens the flow screen and, on creation, makes sure four stored values exist: three flow counters
 * and a date. Each value is written only when it reads back empty, so values that are already
 * stored stay as they are.
 */
package com.teldarix.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.utils.Utils;

import java.text.SimpleDateFormat;

public class AcFlow extends BaseActivity implements View.OnClickListener
{
	private Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_flow);
		setTitle(R.string.title_flow);
		initParameters();
	}

	void initParameters()
	{
		checkFlow();
	}

	/**
	 * Each key that reads back as an empty string gets a default written. The three counters are
	 * seeded with "0". Only the local date variable is updated to match what was saved.
	 */
	void checkFlow()
	{
		String todayFlow = Utils.ReadString(context, "todayFlow");
		String monthFlow = Utils.ReadString(context, "monthFlow");
		String totalFlow = Utils.ReadString(context, "totalFlow");
		String date = Utils.ReadString(context, "date");
		
		if(todayFlow.equals(""))
		{
			Utils.saveString(context, "todayFlow", String.valueOf(0));
		}
		if(monthFlow.equals(""))
		{
			Utils.saveString(context, "monthFlow", String.valueOf(0));
		}
		if(totalFlow.equals(""))
		{
			Utils.saveString(context, "totalFlow", String.valueOf(0));
		}
		if(date.equals(""))
		{
			// Uses the locale's default date style, so the stored text depends on the device
			// locale.
			date = SimpleDateFormat.getDateInstance().format(System.currentTimeMillis());
			Utils.saveString(context, "date", date);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		default:
			break;
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture)
	{
	}

}
