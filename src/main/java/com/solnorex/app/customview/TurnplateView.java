/*
 * Draws a background picture with six tappable icons spaced evenly on a circle, and reports which
 * icon a finger lifts on. setData must run before the first draw: it picks sizes from the screen
 * width, loads normal and pressed icon bitmaps, builds six Points with their checked state, then
 * turns their angles into coordinates. A release near an icon goes to the OnTurnplateListener,
 * while checked state changes only through setDataChange and decides which bitmap onDraw uses.
 */
package com.solnorex.app.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnorex.app.R;

import java.util.ArrayList;

public class TurnplateView extends View implements View.OnTouchListener{
	Bitmap bgBitmap;
	private OnTurnplateListener onTurnplateListener;
	private Paint mPaint = new Paint();// 定义画笔
	private Paint paintCircle = new Paint();
	private Bitmap[] icons = new Bitmap[12];// 图标：0-5 未选中时显示，6-11 选中时显示
	private Point[] points;
	private static final int PONIT_NUM = 6;// 图标数量
	private int mPointX = 0;// 中心点x
	private int mPointY = 0;// 中心点y
	private int mRadius = 0;// 半径
	private int mDegreeDelta;// 每一个单元的角度
	private int lastDegree = 0;// 上一次触摸点的角度
	/**
	 * Index 0–5 of the icon hit by the last release, or the sentinel 999 for none.
	 */
	private int chooseBtn = 999;
	private Matrix mMatrix = new Matrix();
	private int iconWH = 120;
	private int bgX = 80;
	private int bgY = 70;
	private int bgImageW = 362;
	private int bgImageH = 457;
	private ArrayList<String> symptoms = new ArrayList<String>();
	public TurnplateView(Context context) {
		super(context);
	}

	public TurnplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TurnplateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTurnplateListener(OnTurnplateListener onTurnplateListener) {
		this.onTurnplateListener = onTurnplateListener;
	}
	// 症状名称列表
	private void setSymptomsList(){
		// Each call appends six more names; initPoints reads only the first six, paired with icons
		// by index.
		symptoms.add("头颈肩痛");
		symptoms.add("四肢疼痛");
		symptoms.add("疲惫乏力");
		symptoms.add("失眠紧张");
		symptoms.add("肠胃不适");
		symptoms.add("腰酸背痛");
	}
	/**
	 * Below 640 pixels wide: radius 180 and 80-pixel icons; 721 to 1080: radius 400 and 200-pixel
	 * icons; 640 to 720 and anything above 1080 keep the defaults set first. The centre sits above
	 * pointY, e.g. width 480 gives pointY − 134.
	 */
	public void setData(Context context,int pointX, int pointY, int screenWidth,ArrayList<String> symptomsList) {
		bgX = 80;
		bgY = 70;
		mRadius = 220;
		mPointX = pointX;
		mPointY =pointY - 228 + 36;
		iconWH = 120;
		bgImageW = 362;
		bgImageH = 457;
		if(screenWidth < 640){
			bgX = 60;
			bgY = 60;
			mRadius = 180;
			mPointX = pointX;
			mPointY =pointY - 170 + 36;
			iconWH = 80;
			bgImageW = 300;
			bgImageH = 390;
		}else if(screenWidth >= 640 && screenWidth <= 720){
			bgX = 80;
			bgY = 70;
			mRadius = 220;
			mPointX = pointX;
			mPointY =pointY - 228 + 36;
			iconWH = 120;
			bgImageW = 362;
			bgImageH = 457;
		}else if(720 < screenWidth && screenWidth <= 1080){
			bgX = 101;
			bgY = 120;
			mRadius = 400;
			mPointX = pointX;
			mPointY =pointY - 260;
			iconWH = 200;
			bgImageW = 660;
			bgImageH = 800;
		}
		// iconWH must be set before bitmaps are made, and icons must exist before initPoints
		// copies them into each Point.
		setSymptomsList();
		mPaint.setColor(Color.RED);// 将画笔置为红色
		mPaint.setStrokeWidth(2);
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(Color.WHITE);
		loadIcons();
		loadBgBitmap();
		initPoints(symptomsList);// 得到点
		computeCoordinates();// 计算坐标
	}
	/**
	 * Renders the drawable into a new iconWH square bitmap at icons[i], so i must be 0–11.
	 */
	public void loadBitmaps(int i, Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(iconWH, iconWH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, iconWH, iconWH);
		drawable.draw(canvas);
		icons[i] = bitmap;
	}
	/**
	 * Leaves one icon size of extra room each way and starts the image 30 pixels in; at 640–720
	 * width the bitmap is 482 by 577.
	 */
	private void loadBgBitmap(){
		Drawable drawable = getResources().getDrawable(R.drawable.ic_human_body);
		bgBitmap = Bitmap.createBitmap(bgImageW+iconWH,bgImageH+iconWH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bgBitmap);
		drawable.setBounds(30,30,bgImageW+iconWH,bgImageH+iconWH);
		drawable.draw(canvas);
	}
	/**
	 * Toggles that icon's checked state and redraws; 999 is ignored, and other values outside 0–5
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public void setDataChange(int flag){
		if(flag!=999){
			if(points[flag].isChecked){
				points[flag].isChecked = false;
			}else{
				points[flag].isChecked = true;
			}
			lastDegree = 0;
			invalidate();//刷新UI
		}
	}
	public void loadIcons() {
		Resources res = this.getResources();
		loadBitmaps(0, res.getDrawable(R.drawable.btn_low_immunity_normal));//0
		loadBitmaps(1, res.getDrawable(R.drawable.btn_pain_of_limbs_normal));//1 
		loadBitmaps(2, res.getDrawable(R.drawable.btn_fatigue_normal));//2
		loadBitmaps(3, res.getDrawable(R.drawable.btn_headache_and_insomnia_normal));//3
		loadBitmaps(4, res.getDrawable(R.drawable.btn_nervous_and_unhappy_normal));//4
		loadBitmaps(5, res.getDrawable(R.drawable.btn_backache_normal));//5
		
		// Pressed icons sit six places after their normal ones because drawInCenter reads
		// icons[flag + PONIT_NUM].
		loadBitmaps(6, res.getDrawable(R.drawable.btn_low_immunity_pressed));//6
		loadBitmaps(7, res.getDrawable(R.drawable.btn_pain_of_limbs_pressed));//7
		loadBitmaps(8, res.getDrawable(R.drawable.btn_fatigue_pressedl));//8
		loadBitmaps(9, res.getDrawable(R.drawable.btn_headache_and_insomnia_pressed));//9
		loadBitmaps(10, res.getDrawable(R.drawable.btn_nervous_and_unhappy_pressed));//10
		loadBitmaps(11, res.getDrawable(R.drawable.btn_backache_pressed));//11
	}

	/**
	 * Angles step by 360 / 6 = 60 degrees: 0, 60, …, 300. A point starts checked when its name
	 * equals any entry of symptomsList, which must not be null.
	 */
	private void initPoints(ArrayList<String> symptomsList) {
		points = new Point[PONIT_NUM];
		int delta = 0;
		mDegreeDelta = 360 / PONIT_NUM;
		for (int i = 0; i < PONIT_NUM; i++) {
			Point point = new Point();
			point.angle = delta;
			delta += mDegreeDelta;
			point.bitmap = icons[i];
			point.flag = i;
			point.name = symptoms.get(i);
			for(int j=0;j<symptomsList.size();j++){
				if(point.name.equals(symptomsList.get(j))){
					point.isChecked = true;
					break;
				}
			}
			points[i] = point;
		}
	}

	private void resetPointAngle(float x, float y) {
		int moveDegree = computeMigrationAngle(x, y);
		for (int i = 0; i < PONIT_NUM; i++) {
			points[i].angle += moveDegree;
			if (points[i].angle > 360) {
				points[i].angle -= 360;
			} else if (points[i].angle < 0) {
				points[i].angle += 360;
			}
		}
	}

	/**
	 * Screen y grows downward, so 90 degrees lies below the centre; with radius 220 and angle 60
	 * an icon centres near (cx + 110, cy + 190.5).
	 */
	private void computeCoordinates() {
		for (int i = 0; i < PONIT_NUM; i++) {
			Point p = points[i];
			p.x = mPointX + (float) (mRadius * Math.cos(p.angle * Math.PI / 180));
			p.y = mPointY + (float) (mRadius * Math.sin(p.angle * Math.PI / 180));
			p.x_c = mPointX +(p.x- mPointX)/2;
			p.y_c = mPointY +(p.y - mPointY)/2;
		}
	}

	/**
	 * 计算两点之间的角度差
	 */
	private int computeMigrationAngle(float x, float y) {
		int moveDegree = 0;
		float distance = (float) Math.sqrt((x - mPointX) * (x - mPointX)
				+ (y - mPointY) * (y - mPointY));
		int degree = (int) (Math.acos((x - mPointX) / distance) * 180 / Math.PI); // 当前的角度值
		if (y < mPointY) {
			degree = -degree; // y方向的镜像转换
		}
		if (lastDegree != 0) {
			moveDegree = degree - lastDegree; // 两次角度差
		}
		lastDegree = degree;// 记录本次的移动角度，用于对比下一次移动的角度差
		return moveDegree;
	}

	/**
	 * Each miss resets chooseBtn to 999 and a hit breaks out, so it ends as the first point closer
	 * than 31 pixels, or 999; a touch 20 pixels from point 2 gives 2.
	 */
	private void computeCurrentDistance(float x, float y) {
		for (Point p : points) {
			float distance = (float) Math.sqrt((x - p.x) * (x - p.x)+ (y - p.y) * (y - p.y));
			if (distance < 31.0F) {
				chooseBtn = p.flag;
				break;
			}
			chooseBtn = 999;
		}
	}

	/**
	 * onTurnplateListener must be set before any release lands on an icon, or this call throws.
	 */
	private void notifyTouchedPoint(MotionEvent event) {
		computeCurrentDistance(event.getX(), event.getY());
		if(chooseBtn != 999){
			Point p = null;
			try {
				p = points[chooseBtn];
			} catch (Exception ex) {
			}
			if (p != null) {
				onTurnplateListener.onPointTouch(p,chooseBtn);
			}	
		}
	}
	/**
	 * Returns true for every event, so this view consumes all touches; only a release acts,
	 * redrawing when an icon was hit without changing its checked state.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			notifyTouchedPoint(event);
			if(chooseBtn != 999){
				lastDegree = 0;
				invalidate();//刷新UI
			}
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return true;// 处理了触摸信息，消息不再继续传递
	}
	/**
	 * Needs setData first for bgBitmap and points. The background's left edge sits half the image
	 * width plus bgX left of centre: 181 + 80 = 261 pixels at 640–720 width.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(bgBitmap,mPointX-bgImageW/2-bgX,mPointY-bgImageH/2-bgY, mPaint);//背景
		for (int i = 0; i < PONIT_NUM; i++) {
			drawInCenter(canvas,points[i], points[i].bitmap, points[i].x,points[i].y, points[i].flag);// 输出所有图标
		}	
	}

	/**
	 * Both bitmaps are iconWH square, so the normal bitmap's size also centres the pressed icon
	 * icons[flag + 6].
	 */
	void drawInCenter(Canvas canvas,Point point,Bitmap bitmap, float x, float y,int flag) {
		canvas.drawPoint(x, y, mPaint);
		if(point.isChecked){
			point.isChecked = true;
			Bitmap checkedIcon = icons[flag+PONIT_NUM];
			canvas.drawBitmap(checkedIcon, x - bitmap.getWidth()/2,y - bitmap.getHeight()/2, null);
		}else{
			point.isChecked = false;
			canvas.drawBitmap(bitmap, x - bitmap.getWidth()/2,y - bitmap.getHeight()/2, null);
		}
	}

	/**
	 * angle is in degrees; flag is the index 0–5 used for icon lookup and listener reports.
	 */
	public class Point {
		float x;
		float y;
		float x_c;
		float y_c;
		int angle;
		Bitmap bitmap;
		int flag;
		public boolean isChecked = false;
		public String name = "";
	}

	public interface OnTurnplateListener {
		abstract void onPointTouch(Point point,int flag);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
