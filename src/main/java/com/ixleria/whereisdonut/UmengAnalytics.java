/*
 * Hands game analytics events to MobclickAgent through one shared instance, which supplies its
 * kept context to every call. Callers get the instance from shareUmengAnalytics and then pass an
 * event id and a type number to handerEvent.
 */
package com.ixleria.whereisdonut;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengAnalytics {
	public static UmengAnalytics _umengAnalytics;

	/**
	 * One shared instance, like AlbumUtils.shareAlbumUtils: the first call's context is kept.
	 */
	public static UmengAnalytics shareUmengAnalytics(Context context){
		if(_umengAnalytics==null)
			_umengAnalytics=new UmengAnalytics(context);
		return _umengAnalytics;
	}

	Context context;
	private UmengAnalytics(Context context){
		this.context=context;
	}

	/**
	 * Type 0 reports a single event, 1 begins a timed event and 2 ends it. Other types are ignored.
	 */
	public void handerEvent(String event_id, int event_type){
		switch (event_type) {
		case 0:
			MobclickAgent.onEvent(context, event_id);
			break;
		case 1:
			MobclickAgent.onEventBegin(context, event_id);
			break;
		case 2:
			MobclickAgent.onEventEnd(context, event_id);
			break;
		}
	}
}
