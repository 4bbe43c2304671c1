/*
 * Lets the user draw freehand strokes over an image and saves the result: either a signature
 * background sized to the screen area or a photo file scaled to fit it. onCreate reads the intent
 * extras and loads the matching Loss or SurveyRecord row, then initView waits for the first layout
 * pass so initPic knows the target size. setDrawBoard copies the image into a mutable bitmap
 * behind the shared canvas, onTouch draws lines on that canvas, and onClick clears, opens the pen
 * dialog or saves. savePic writes alteredBitmap on a worker thread, appends the file path to the
 * record, and posts a callback that returns a result to the caller.
 */
package com.daldalia.klinsurance.activity.picEdit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.tools.HaitTaoCommImageUtil;
import com.daldalia.klinsurance.tools.SavePicUtil;
import com.daldalia.klinsurance.ui.UILoadingNormal;
import com.daldalia.klinsurance.ui.UIPicEditeAlertNormal;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 图片编辑类
 *
 */
public class PicEditedActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**图片编辑位图*/
	private Bitmap bitmap,alteredBitmap;
	/**画布与画笔*/
	private Canvas canvas;
	private Paint paint;
	/**draw view*/
	private ImageView imageView;
	/**绘制原位图用的矩阵*/
	private Matrix matrix;
	/**按下坐标*/
	private float downX=0, downY=0;
	/**抬起坐标*/
	private float upX = 0, upY = 0;
	/**返回按钮*/
    private ImageView btnBack;
    /**提交按钮*/
    private ImageView sub;
    /**线型按钮*/
    private ImageView pen;
    /**擦除按钮*/
    private ImageView back;
    /**标题*/
    private TextView title;
    /**图片基本路径*/
    private String baseImageUrl;
    /**文件保存路径*/
    private String path;
    /**图片布局*/
    private LinearLayout layout;
    /**笔迹类型选择弹框*/
	private UIPicEditeAlertNormal picEditeAlertNormal;
	/**进入的页面类型*/
	private String type="1";
	/**报损对象*/
	private Loss theLoss;
	/**布局宽高*/
	private int layoutWidth,layoutHeight;
	/**外查记录对象*/
	private SurveyRecord surveyRecord;
	
	/** 保存图片的进度条 */
	protected UILoadingNormal alert = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_edited);
		
		// Replaces the default "1" with the extra, which may be null; later checks are written so
		// a null type is handled.
		type = getIntent().getStringExtra("type");
		baseImageUrl = getIntent().getStringExtra("imageUrl");
		
		//获取loss对象
		getTheLoss();
		//初始化试图
		initView();
	}

	//获取loss对象
	private void getTheLoss() {
		//处理报损页面传过来的数据
		if(type!=null&&type.equals("1")){
			String lossId = getIntent().getExtras().getString("lossId");
			// Doubling each single quote keeps the id inside the quoted SQL literal; a missing id
			// becomes the text "null" through String.valueOf. Expects at least one matching row,
			// since get(0) throws on an empty list.
			List<Loss> lossList = HaiTaoDBService.list(this, Loss.class, "select *from loss where loss_id = '"+String.valueOf(lossId).replace("'", "''")+"'");
			theLoss = lossList.get(0);
		}
		
		//处理外查专员页面传过来的数据
		if(getIntent().getBooleanExtra("surveyRecordSign", false)){
			String surveyRecordId = getIntent().getExtras().getString("surveyRecordId");
			List<SurveyRecord> recordList = HaiTaoDBService.list(this, SurveyRecord.class, "select *from Survey_Record where survey_record_id = '"+String.valueOf(surveyRecordId).replace("'", "''")+"'");
			surveyRecord = recordList.get(0);
		}
	}

	public void initView(){
		btnBack = (ImageView)findViewById(R.id.btnBack);
		pen = (ImageView)findViewById(R.id.pen);
		back = (ImageView)findViewById(R.id.back);
		sub = (ImageView)findViewById(R.id.sub);
		title = (TextView)findViewById(R.id.title);
		
		btnBack.setOnClickListener(this);
		pen.setOnClickListener(this);
		back.setOnClickListener(this);
		sub.setOnClickListener(this);
		
		//处理外查专员页面传过来的数据
		if(getIntent().getBooleanExtra("surveyRecordSign", false)||"1".equals(type)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏显示 
			title.setText(getResources().getString(R.string.pic_edite_name));
		}else{
			title.setText(getResources().getString(R.string.pic_edite_name2));
		}
		
		layout = (LinearLayout)findViewById(R.id.addImageViewLinear);
		ViewTreeObserver vto2 = layout.getViewTreeObserver();  
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
            	// The listener removes itself on its first call, so initPic runs once from layout,
            	// after the width and height are no longer zero.
            	layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
            	layoutHeight = layout.getHeight();
            	layoutWidth = layout.getWidth();
              
            	initPic();
            }  
        });
	}
	
	@SuppressLint("ShowToast")
	public void initPic(){
		// A fresh Paint is built on every call, so clearing through the erase button also resets
		// the colour and width to these defaults.
		paint = new Paint();
		paint.setAntiAlias(true);
		//处理外查专员页面传过来的数据
		if(getIntent().getBooleanExtra("surveyRecordSign", false)||"1".equals(type)){
			paint.setColor(Color.BLACK);
		}else{
			paint.setColor(Color.RED);
		}
		// Matches width option 3 in onLineTypeChanceListener.
		paint.setStrokeWidth(15);//画笔粗细
		//清空所有view
		layout.removeAllViews();
		
		imageView = new ImageView(this);
		imageView.setOnTouchListener(this);
		//处理外查专员页面传过来的数据
		if(getIntent().getBooleanExtra("surveyRecordSign", false)||"1".equals(type)){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_sigin_bg);
			bitmap = HaitTaoCommImageUtil.scaleBitmap(bitmap, layoutWidth,layoutHeight);
		}else{
			bitmap = BitmapFactory.decodeFile(baseImageUrl);
			
			// Returning here leaves the layout empty, because the view is added only after
			// setDrawBoard.
			if(bitmap == null){
				Toast.makeText(this, getResources().getString(R.string.the_pic_not_exist), Toast.LENGTH_LONG).show();
				return;
			}
			
			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();
			//判断图片的宽高与布局宽高的比例大小
			if(((float)bmpWidth/layoutWidth)>((float)bmpHeight/layoutHeight)){
				bitmap = HaitTaoCommImageUtil.scaleBitmap(bitmap, layoutWidth,layoutWidth*bmpHeight/bmpWidth);
			}else{
				bitmap = HaitTaoCommImageUtil.scaleBitmap(bitmap,layoutHeight*bmpWidth/bmpHeight , layoutHeight);
			}
		}
		setDrawBoard();
		layout.addView(imageView);
	}
	
	/**
	 * 设置绘制画板 
	 */
	private void setDrawBoard() {
		// 创建canvas需要的bitmap
		alteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),bitmap.getConfig());
		// 图片控件大小与位图一致
		imageView.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
		// 创建cavas对象
		canvas = new Canvas(alteredBitmap);
		matrix = new Matrix();
		// 在canvas上绘制原位图
		canvas.drawBitmap(bitmap, matrix, paint);
		// 显示绘制结果
		imageView.setImageBitmap(alteredBitmap);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes ACTION_DOWN as well, which keeps the move and up events of the
		// gesture coming to this listener.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			//开始绘制，手指触及到屏幕，获取当前点击的坐标
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			//拖动绘制笔迹移动，更新笔迹坐标
			upX = event.getX();
			upY = event.getY();
			// Coordinates are view-relative, and the view is sized to the bitmap, so they map one
			// to one onto canvas pixels.
			canvas.drawLine(downX, downY, upX, upY, paint);
			imageView.invalidate();
			downX = upX;
			downY = upY;
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			canvas.drawLine(downX, downY, upX, upY, paint);
			imageView.invalidate();
			break;
		default:break;
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回上一页面
		case R.id.btnBack:
			PicEditedActivity.this.finish();
			break;
		//擦除
		case R.id.back:
			//清空所有view
			layout.removeAllViews();
			// Redraws from the scaled source, discarding every stroke on the old canvas.
			initPic();
			break;
		//改变笔迹
		case R.id.pen:
			// The dialog is created once and reused on later presses.
			if(picEditeAlertNormal==null)
			picEditeAlertNormal = new UIPicEditeAlertNormal(this);
			picEditeAlertNormal.showDialog();
			break;
		//保存图片
		case R.id.sub:
			savePic();
			break;
		default:break;
		}
	}
	
	/**
	 * 保存图片到本地文件夹
	 */
	public void savePic(){
		if(alert == null)
			alert = new UILoadingNormal(PicEditedActivity.this);
		alert.updateViewByLoading("正在保存");
		alert.showDialog();
		
        // Created on the calling thread, so callBack runs there; savePic is reached from onClick
        // on the main thread, where the UI work in the callback must happen.
        final Handler handler = new Handler();
        //handler回调
        final Runnable callBack = new Runnable() {
            @Override
            public void run()
            {// 更新UI
            	try{
            		if(alert != null){
            			alert.dismiss();
            		}
            		// 保存失败时留在本页，不向前一页面返回结果
            		if(path == null){
            			Toast.makeText(PicEditedActivity.this, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
            			return;
            		}
            		
            		// The type "1" check comes first, as in the worker, so when both modes are set
            		// the Loss result code 1001 is the one returned.
            		if(type!= null&&type.equals("1")){
            			Intent resultData = new Intent();
                        resultData.putExtra("update", true);
                        PicEditedActivity.this.setResult(1001, resultData);
                        PicEditedActivity.this.finish();
            		}else{
            			if(getIntent().getBooleanExtra("surveyRecordSign", false)){
            				Intent resultData = new Intent();
            				resultData.putExtra("update", true);
            				PicEditedActivity.this.setResult(1002, resultData);
            				PicEditedActivity.this.finish();
            			}else{
            				//通知前一页面刷新路径地址
            				Intent resultData = new Intent();
            				// The result codes differ per mode: the two record modes send only an
            				// update flag, while plain editing sends the saved file path.
            				resultData.putExtra("picPath", path);
            				PicEditedActivity.this.setResult(6788, resultData);
            				PicEditedActivity.this.finish();
            			}
                    }
            	}catch(Exception e){
            		if(alert != null){
            			alert.dismiss();
            		}
            	}
            }
        };
    	
		// File writing and the database update run off the main thread; path is assigned here and
		// read only by the posted callback.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try{
					//保存图片过程处理
					//生成图片地址路径
					path = SavePicUtil.savePicToSdcard(PicEditedActivity.this, alteredBitmap);
					if(path == null){
						throw new IOException("图片保存失败");
					}
					//处理报损页面传过来的数据
					if(type!= null&&type.equals("1")){
						int who = getIntent().getExtras().getInt("who");
						// Each signature slot keeps a comma-joined list of paths. Example: an
						// existing "a.png" plus a new "b.png" gives "a.png,b.png"; a null or empty
						// slot gets the new path alone. A who outside 1 to 4 changes no slot, yet
						// the record is still saved.
						String olderpath = "";
						switch (who) {
						case 1:
							olderpath = theLoss.getCustomerSignPath();
							if(olderpath != null&&!olderpath.equals("")){
								String newpath = olderpath+","+path;
								theLoss.setCustomerSignPath(newpath);
							}else{
								theLoss.setCustomerSignPath(path);
							}
							break;
						case 2:
							olderpath = theLoss.getCustomerSignPath2();
							if(olderpath != null&&!olderpath.equals("")){
								String newpath = olderpath+","+path;
								theLoss.setCustomerSignPath2(newpath);
							}else{
								theLoss.setCustomerSignPath2(path);
							}
							break;
						case 3:
							olderpath = theLoss.getCustomerSignPath3();
							if(olderpath != null&&!olderpath.equals("")){
								String newpath = olderpath+","+path;
								theLoss.setCustomerSignPath3(newpath);
							}else{
								theLoss.setCustomerSignPath3(path);
							}
							break;
						case 4:
							olderpath = theLoss.getCustomerSignPath4();
							if(olderpath != null&&!olderpath.equals("")){
								String newpath = olderpath+","+path;
								theLoss.setCustomerSignPath4(newpath);
							}else{
								theLoss.setCustomerSignPath4(path);
							}
							break;
						default:break;
						}
						
						HaiTaoDBService.saveOrUpdate(PicEditedActivity.this, theLoss);
					}else{
						//处理外查专员页面传过来的数据
						if(getIntent().getBooleanExtra("surveyRecordSign", false)){
							// Same slot appending as the Loss branch, but each slot also records
							// the current time as its signature time.
							int who = getIntent().getExtras().getInt("who");
							String olderpath = "";
							switch (who) {
							case 1:
								olderpath = surveyRecord.getCustomerSignPath();
								if(olderpath != null&&!olderpath.equals("")){
									String newpath = olderpath+","+path;
									surveyRecord.setCustomerSignPath(newpath);
								}else{
									surveyRecord.setCustomerSignPath(path);
								}
								surveyRecord.setCustomerSignTime(new Date());
								break;
							case 2:
								olderpath = surveyRecord.getCustomerSignPath2();
								if(olderpath != null&&!olderpath.equals("")){
									String newpath = olderpath+","+path;
									surveyRecord.setCustomerSignPath2(newpath);
								}else{
									surveyRecord.setCustomerSignPath2(path);
								}
								surveyRecord.setCustomerSignTime2(new Date());
								break;
							case 3:
								olderpath = surveyRecord.getCustomerSignPath3();
								if(olderpath != null&&!olderpath.equals("")){
									String newpath = olderpath+","+path;
									surveyRecord.setCustomerSignPath3(newpath);
								}else{
									surveyRecord.setCustomerSignPath3(path);
								}
								surveyRecord.setCustomerSignTime3(new Date());
								break;
							case 4:
								olderpath = surveyRecord.getCustomerSignPath4();
								if(olderpath != null&&!olderpath.equals("")){
									String newpath = olderpath+","+path;
									surveyRecord.setCustomerSignPath4(newpath);
								}else{
									surveyRecord.setCustomerSignPath4(path);
								}
								surveyRecord.setCustomerSignTime4(new Date());
								break;
							default:break;
							}
							
							HaiTaoDBService.saveOrUpdate(PicEditedActivity.this, surveyRecord);
						}
					}
				}catch(Exception e){
					// A failure is logged and path cleared. The callback is still posted, so the
					// loading dialog always closes, and it reports the failure instead of a result.
					e.printStackTrace();
					path = null;
				}
				
				handler.post(callBack);
			}
		};
		//开启线程
		thread.start();
	}
	
	/**
	 * Public so code outside this activity can change the pen; paint exists only after initPic,
	 * and values outside 1 to 5 leave it unchanged.
	 */
	public void onColorTypeChanceListener(Integer colorType){
		switch(colorType){
		//修改画笔颜色
		case 1:
			paint.setColor(Color.RED);//画笔颜色属性
			break;
		case 2:
			paint.setColor(Color.BLUE);
			break;
		case 3:
			paint.setColor(Color.BLACK);
			break;
		case 4:
			paint.setColor(Color.GRAY);
			break;
		case 5:
			paint.setColor(Color.GREEN);
			break;

		default : break;
		
		}
	}
	
	/**
	 * Widths run from 5 to 25 in steps of 5; other values keep the current width.
	 */
	public void onLineTypeChanceListener(Integer lineType){
		switch(lineType){
		//修改画笔粗细
		case 1:
			paint.setStrokeWidth(5);//设置画笔粗细
			break;
		case 2:
			paint.setStrokeWidth(10);
			break;
		case 3:
			paint.setStrokeWidth(15);
			break;
		case 4:
			paint.setStrokeWidth(20);
			break;
		case 5:
			paint.setStrokeWidth(25);
			break;

		default : break;
		
		}
	}
}
