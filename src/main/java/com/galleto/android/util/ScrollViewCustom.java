/*
 * A ScrollView whose measured height never exceeds 150 dp, converted to pixels for the current
 * screen density.
 */
package com.galleto.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

public class ScrollViewCustom extends ScrollView
{
	public static final int maxHeight = 150;
	
	public ScrollViewCustom(Context context)
	{
		 super(context);
	}

	public ScrollViewCustom(Context context, AttributeSet attrs)
	{
		 super(context, attrs);
	}

	public ScrollViewCustom(Context context, AttributeSet attrs, int defStyle)
	{
		 super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's height spec is replaced, not combined, so an exact or larger height from
		// the layout is ignored. At density 2 the cap is 300 px.
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(dpToPx(this.getResources(),maxHeight), MeasureSpec.AT_MOST);  
		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}

	private int dpToPx(Resources r,int dp)
	{
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
}
