package com.dalvadex.shangm.home;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** TEMPORARY (exploration): umeng analytics 8.0.0 fails at run time against common 9.8.9 (NoSuchMethodError). */
@Implements(MobclickAgent.class)
public class NoUmeng {
	@Implementation
	protected static void onResume(Context c) {
	}

	@Implementation
	protected static void onPause(Context c) {
	}
}
