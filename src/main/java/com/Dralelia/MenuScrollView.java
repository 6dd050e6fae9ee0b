/*
 * ScrollView subclass whose three constructors pass straight through to ScrollView, so it can be
 * built from code or inflated from XML with or without a style.
 */
package com.Dralelia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MenuScrollView extends ScrollView {

	private Marker scrollListener;
	public MenuScrollView(Context context) {
		super(context);
		
	}
	
	public MenuScrollView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public MenuScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		// Calling super first keeps the normal scroll handling intact.
		super.onScrollChanged(left,top,oldLeft,oldTop);
		if(this.scrollListener != null){
		}
	}

}
