package com.lannonor.AtlanStoryCH;

import android.app.Activity;
import android.widget.VideoView;

/** The intro's VideoView; it keeps the activity that shows it. */
public class XVideoView extends VideoView
{
	public Activity mActivity;

	public XVideoView(Activity activity)
	{
		super(activity);
		mActivity = activity;
	}
}
