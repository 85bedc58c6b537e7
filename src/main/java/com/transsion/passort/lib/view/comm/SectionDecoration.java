/*
 * Draws group titles in the gap above RecyclerView rows. For each row the callback reports as
 * first in its group, the decoration reserves a top gap and paints the callback's title into it.
 * The offset pass and the draw pass both ask the same callback per adapter position, so the two
 * must agree.
 */
package com.transsion.passort.lib.view.comm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;

public class SectionDecoration extends RecyclerView.ItemDecoration {

	public interface DecorationCallback {

		boolean isFirstInGroup(int position);

		String getGroupTitle(int position);
	}

	public TextPaint paint;
	public Context context;
	public DecorationCallback callback;

	public SectionDecoration(Context context, DecorationCallback callback) {
		this.callback = callback;
		this.context = context;

		paint = new TextPaint();
		paint.setColor(ContextCompat.getColor(context, R.color.passport_blue));
		paint.setTextSize(PassportUtil.sp2px(context, 16));
		paint.setTypeface(Typeface.create("Roboto-Regular", Typeface.BOLD));
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		// getChildAdapterPosition can return RecyclerView.NO_POSITION for a child being removed,
		// and that value reaches the callback as it is.
		int pos = parent.getChildAdapterPosition(view);
		if (callback.isFirstInGroup(pos)) {
			// The 28 dp of space above the first row of each group holds the title.
			outRect.top = PassportUtil.dip2px(context, 28);
		}
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.onDraw(c, parent, state);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(view);
			if (callback.isFirstInGroup(position)) {
				String title = callback.getGroupTitle(position);
				// The text baseline sits on the row's top edge, so the glyphs land inside the 28
				// dp gap above the row.
				c.drawText(title, view.getLeft(), view.getTop(), paint);
			}
		}
	}
}
