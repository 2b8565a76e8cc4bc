/*
 * Slides chat entries right to left across a RelativeLayout as a scrolling barrage. A Handler
 * ticks every duration ms from construction; while toRun(true) is in effect, each tick picks a
 * random entry from the list passed to setData, inflates a row with its avatar and text, puts it
 * on a random row and slides it past the left edge, removing it when the animation ends. Row
 * height and row count come from onWindowFocusChanged or setData, or are measured from an inflated
 * row while still unset. setData tunes pacing to the list size, and attach and detach restart or
 * stop the tick loop.
 */
package com.talrivik.tosing.module.ui.origin.barrage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.BQMMUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.entry.OriginDetalt;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BarrageView extends RelativeLayout {
	private Context mContext;

	/**
	 * The handler loop starts in the constructor and runs while the view is attached to a window.
	 */
	private BarrageHandler mHandler = new BarrageHandler();

	private Random random = new Random(System.currentTimeMillis());
	// 刷新时间 (2到3秒)
	private static final long BARRAGE_GAP_MAX_DURATION = 3000;
	/**
	 * Gap in ms between handler ticks; setData sets 9000 for fewer than five entries and 2000
	 * otherwise, taking effect on the next repost.
	 */
	int duration = 2000;
	private static final long BARRAGE_GAP_MIN_DURATION = 2000;
	// 移动速度 (8到10秒)
	private int maxSpeed = 10000;
	private int minSpeed = 8000;
	// 字体大小 (16到20)
	private int maxSize = 20;
	private int minSize = 16;
	private int textCount;
	private int ImageOnFail = R.drawable.default_icon;

	// 视图高度
	private int totalHeight = 0;
	private int lineHeight = 0;
	private int totalLine = 0;
	private List<OriginDetalt.TmListBean> mlistdata=new ArrayList<>();
	/**
	 * Gates item creation only; the handler loop keeps ticking while this is false.
	 */
	private boolean isrun=false;
	public BarrageView(Context context) {
		this(context, null);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	public void cleardata(){
		this.removeAllViews();
	}

    private void init() {
		try {
			textCount = mlistdata.size();
		}catch (Exception e){e.printStackTrace();}
		mHandler.sendEmptyMessageDelayed(0, duration);
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		totalHeight = getMeasuredHeight();
		lineHeight = getLineHeight();
		// Reserves one row: a 600 px height and 30 px line height give 600/30 - 1 = 19 rows, so
		// top offsets run from 0 to 540.
		totalLine = (totalHeight / lineHeight) - 1;
	}

	// 创建一个新的弹幕项目
	private void generateItemNew() {
		if (mlistdata==null||mlistdata.size()<=0){return;}
		BarrageItem item = new BarrageItem();
		final View baseView =  LayoutInflater.from(mContext).inflate(R.layout.item_origin_barrage,  null);
		String tx="好";
		String Userpic=null;
		try {
			// Math.random() is in [0,1), so the index runs from 0 to textCount-1; if the lookup
			// throws, the default text and fallback avatar are used.
			int post= (int) (Math.random()*textCount);
			tx = mlistdata.get(post).getContent();
			Userpic = mlistdata.get(post).getImgHead();
		}catch (Exception e){e.printStackTrace();}
		int sz=minSize;
		item.viewlayout=  (LinearLayout) baseView.findViewById(R.id.ll_origin_base);
		item.textView=  (BQMMMessageText) baseView.findViewById(R.id.tv_content);
		CircleImageView  image = (CircleImageView) baseView.findViewById(R.id.showimager);
		if (Userpic!=null && !Userpic.equals("")){
			ImageLoader.getImageViewLoad(image,Userpic,ImageOnFail);
		}else{
			image.setImageResource(ImageOnFail);
		}
		BQMMUtil.showTextContent(item.textView,tx);

		// The size set here drives the paint measured next; the slide width adds the inner
		// layout's width, which is 0 because the row is not laid out yet, plus 60 px.
		item.textView.setTextSize(sz);
		//像素点大小
		item.textMeasuredWidth=(int) getTextWidth(item,tx,sz)+item.viewlayout.getWidth()+60;
		// 设置移动速度
		item.moveSpeed = minSpeed;
		// 设置垂直位置
		if (totalLine<=0){
			// Rows are still unknown, so measure the new row unconstrained and use its height: a
			// 500 px view and a 48 px row give 500/48 - 1 = 9 rows.
			totalHeight = getMeasuredHeight();
			baseView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			lineHeight =  item.viewlayout.getMeasuredHeight();
			totalLine = lineHeight > 0 ? (totalHeight / lineHeight) - 1 : 0;
		}
		// nextInt needs totalLine > 0; otherwise the item is placed on the top row.
		item.verticalPos = totalLine > 0 ? (random.nextInt(totalLine) * lineHeight) : 0;
        showBarrageItem(item, baseView);
	}

    // 弹幕视图展示过程
    private void showBarrageItem(BarrageItem item,final View baseView ) {
        // View width less left padding, so the item starts just past the right edge.
        int leftMargin = this.getRight() - this.getLeft() - this.getPaddingLeft();
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = item.verticalPos;
        addView(baseView, params);
        Animation anim = generateTranslateAnim(item, leftMargin);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
				baseView.clearAnimation();
                BarrageView.this.removeView(baseView);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
		// The inner layout is animated, while the end listener removes the outer row containing
		// it, so finished items do not pile up as children.
		item.viewlayout.startAnimation(anim);
    }

    //创建移动动画
    private TranslateAnimation generateTranslateAnim(BarrageItem item, int leftMargin) {
		TranslateAnimation anim = new TranslateAnimation(leftMargin, -item.textMeasuredWidth, 0, 0);
        anim.setDuration(item.moveSpeed);

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keeps the off-screen end position until the listener removes the view, so the item does
        // not snap back for a frame.
        anim.setFillAfter(true);
        return anim;
    }

    //获得文字长度
	public float getTextWidth(BarrageItem item ,String text,float Size) {
		Rect bounds = new Rect();
		// The size set on the text view beforehand decides the result; bounds are the tight glyph
		// box, not the advance width.
		TextPaint paint = item.textView.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	//获得当前文字高度
	private int getLineHeight(){
		BarrageItem item = new BarrageItem();
		String tx="好";
		item.textView=  new BQMMMessageText(mContext);
		BQMMUtil.showTextContent(item.textView,tx);

		item.textView.setTextSize(maxSize);
		Rect bounds = new Rect();
		TextPaint paint = item.textView.getPaint();
		paint.getTextBounds(tx, 0, tx.length(), bounds);
		return bounds.height();
	}

	public void setData(List<OriginDetalt.TmListBean> listdata) {
		//得到数据
		try {
			mlistdata = new ArrayList<>();
			mlistdata = null;
		mlistdata=listdata;
		textCount = mlistdata.size();
		// Short lists scroll slower and less often: fewer than five entries give 18 s travel and 9
		// s gaps.
		if (textCount<5){
			minSpeed=18000;
			duration=9000;
		}else{
			minSpeed = 8000;
			duration = 2000;
		}
		}catch (Exception e){e.printStackTrace();}
		lineHeight = getLineHeight();
		// totalHeight is 0 until window focus or a measured row sets it, so totalLine can become
		// -1 here, which makes generateItemNew measure rows itself.
		totalLine = (totalHeight / lineHeight) - 1;

	}

	/**
	 * 刷新弹幕延时
	 *
	 */
	class BarrageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 如果没有运行 将不生成新弹幕
			if (isrun){
			 generateItemNew();
			}
			// Reposts unconditionally, so only removing messages on detach stops the loop.
			sendEmptyMessageDelayed(0, duration);
		}

	}

	public void toRun(boolean istorun){
		isrun=istorun;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Drops the tick posted by the constructor so only one loop runs after attaching.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, duration);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

}
