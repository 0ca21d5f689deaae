/*
 * Each keyword fades in over the set duration. onLayout places it in its own equal-height row,
 * using a random fraction stored in the view's tag.
 */
package com.cyneria.wimart.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the fed keywords as TextViews scattered over the view, one per row at a random left
 * offset and text size. A tap on a keyword passes its TextView to the item click listener.
 */
public class KeywordsFlow extends FrameLayout {

	private List<String> keywords = new ArrayList<String>();
	private long duration;
	private View.OnClickListener itemClickListener;
	private Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 关键字渐显的时长（毫秒） */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 添加要显示的关键字 */
	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	/** 显示已添加的关键字 */
	public void go2Show(int animType) {
		// The keyword list is never cleared, so each call redraws every keyword fed so far.
		removeAllViews();
		for (String keyword : keywords) {
			TextView txt = new TextView(getContext());
			txt.setText(keyword);
			// nextInt(9) adds 0 to 8, which gives sizes from 14 to 22 sp.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
			txt.setOnClickListener(itemClickListener);
			// 横向位置（占剩余宽度的比例）
			txt.setTag(random.nextFloat());
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(duration);
			txt.startAnimation(anim);
			addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int width = right - left;
		// Every child gets an equal share of the height; with 300 px and 4 keywords, each row is
		// 75 px and the child is centred vertically in it.
		int rowHeight = (bottom - top) / count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The tag fraction scales the free width. For example, a width of 400, a child of 100
			// and a tag of 0.5 give x = 150. A child wider than the view sits at x 0.
			int x = (int) ((Float) child.getTag() * Math.max(0, width - w));
			int y = i * rowHeight + Math.max(0, rowHeight - h) / 2;
			child.layout(x, y, x + w, y + h);
		}
	}

}
