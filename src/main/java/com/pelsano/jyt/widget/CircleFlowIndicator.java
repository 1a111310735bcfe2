/*
 * Draws a row of page dots and marks the dot at currentIndex. Count, spacing, radius, colours and
 * optional drawables come from the FlowIndicatorAttrs styleable. When both drawables are present
 * they are converted to bitmaps and drawn in place of coloured circles. onMeasure sizes the view
 * to the row unless the size is fixed, and onDraw centres the row horizontally. Callers keep it in
 * step with a pager through setPageCount and setCurrentIndex.
 */
package com.pelsano.jyt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelsano.jyt.R;

import unnamed.BitmapUtil;

/**
 * 自定义图片轮播下标
 */
public class CircleFlowIndicator extends View {
	// 分页数量
	private int pageCount;
	// 每个圆的半径
	private float radius;
	// 间隔
	private float spacing;
	// 当前页
	private int currentIndex;
	// 默认颜色(未选中状态)
	private int normalColor;
	// 默认颜色(选中状态)
	private int selectedColor;

	// 正常位图
	private Bitmap normalBitmap;
	// 选中位图
	private Bitmap selectedBitmap;

	/**
	 * Shared by every dot; its colour is reset for each circle in onDraw.
	 */
	private Paint paint;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.FlowIndicatorAttrs);
		pageCount = array.getInteger(R.styleable.FlowIndicatorAttrs_count, 4);
		spacing = array.getDimension(R.styleable.FlowIndicatorAttrs_space, 9);
		radius = array.getDimension(R.styleable.FlowIndicatorAttrs_point_radius, 9);
		normalColor = array.getColor(R.styleable.FlowIndicatorAttrs_point_normal_color, Color.TRANSPARENT);
		selectedColor = array.getColor(R.styleable.FlowIndicatorAttrs_point_seleted_color, 0xFFFF07);

		// 正常默认图片
		Drawable normalDrawable = array.getDrawable(R.styleable.FlowIndicatorAttrs_point_normal_drawable);
		// 选中状态图片
		Drawable selectedDrawable = array.getDrawable(R.styleable.FlowIndicatorAttrs_point_seleted_drawable);

		// Bitmaps are used only if both drawables are given; with just one, onDraw falls back to
		// coloured circles.
		if (normalDrawable != null) {
			normalBitmap = BitmapUtil.drawableToBitmap(normalDrawable);
		}

		if (selectedDrawable != null) {
			selectedBitmap = BitmapUtil.drawableToBitmap(selectedDrawable);
		}

		array.recycle();
		paint = new Paint();
	}

	/**
	 * 视图控件正确的宽度
	 * 
	 * @param measureSpec 宽度测量规格
	 * @return 宽度
	 */
	private int measureWidth(int measureSpec) {
		int result;
		// 获取视图控件的测量模式和大小
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// A fixed or match-parent width is used as given, even if the dots do not fit.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// The dots and the spacing between them, as onDraw lays them out: 4 dots of radius 9
			// with spacing 9 give 72 + 27 + 1 = 100, plus padding.
			result = ((int) (getPaddingLeft() + getPaddingRight()
					+ ((pageCount * 2) * radius) + (pageCount - 1)
					* spacing + 1));
			// With wrap_content the computed width is capped at the space the parent offers.
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * 视图控件正确的高度
	 * 
	 * @param measureSpec 高度测量规格
	 * @return 高度
	 */
	private int measureHeight(int measureSpec) {
		// 获取视图控件的测量模式和大小
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// One dot's height plus one pixel: radius 9 gives 19 plus vertical padding.
			result = ((int) (getPaddingTop() + getPaddingBottom()
					+ (2 * radius) + 1));
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}

		}
		return result;

	}
	/**
	 * 设置索引当前索引
	 * @param currentIndex
	 * 			索引当前索引
	 */
	public void setCurrentIndex(int currentIndex) {
		// No range check; an index outside 0 to pageCount - 1 simply highlights no dot.
		this.currentIndex = currentIndex;
		invalidate();
	}

	/**
	 * 设置页数
	 * @param pageCount
	 * 			页数
	 */
	public void setPageCount(int pageCount) {
		// Only redraws; the width from measureWidth is recalculated on the next measure pass, not
		// here.
		this.pageCount = pageCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		// Example: 4 dots, radius 9, spacing 9 give 72 + 27 = 99; in a 300-pixel view startX is
		// (300 - 99) / 2 = 100.5.
		float pageWidth  = radius*2*pageCount + spacing*(pageCount-1);
		float startX  = (this.getWidth() - pageWidth) / 2.0f;
		for (int i = 0; i < pageCount; i++) {
			if ((normalBitmap != null) && (selectedBitmap != null)) {
				if (i == currentIndex) {
					// Bitmaps are placed by their top-left corner at y 0, whereas circles below
					// are centred vertically.
					canvas.drawBitmap(selectedBitmap, startX + getPaddingLeft()
							+ i * (spacing + radius + radius), 0, paint);
				} else {
					canvas.drawBitmap(normalBitmap, startX + getPaddingLeft()
							+ i * (spacing + radius + radius), 0, paint);

				}
			} else {
				if (i == currentIndex) {
					paint.setColor(selectedColor);
				} else {
					paint.setColor(normalColor);
				}
				// The centre is one radius in from the left edge of each dot's slot.
				canvas.drawCircle(startX + getPaddingLeft() + radius + i
						* (spacing + radius + radius), getHeight() / 2, radius,
						paint);

			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

}
