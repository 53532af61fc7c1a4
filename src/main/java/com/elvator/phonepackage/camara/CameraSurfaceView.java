/*
 * SurfaceView that drives the shared CameraRecorder singleton from its surface lifecycle. The
 * constructor registers the view as its own holder's callback. On creation it opens the camera and
 * starts preview into its holder, on a size change it resizes itself from the preview size, and on
 * destruction it stops preview.
 */
package com.elvator.phonepackage.camara;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elvator.phonepackage.camara.util.DisplayHelper;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	SurfaceHolder holder;
	Context context;

	public CameraSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		holder = getHolder();
		setFocusable(true);		// 界面focuse,可以操控
		setBackgroundColor(40);
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setKeepScreenOn(true);
		holder.addCallback(this);
	}
	
	/**
	 * Width is always the screen width. For a 16:9 preview such as 1920x1080 (1920*9 == 1080*16),
	 * a 1080-wide screen gets height 1080*16/9 = 1920. For 4:3 it gets 1080*4/3 = 1440. With no
	 * parameters the view fills the screen, and any other ratio keeps the current params.
	 */
	private void updateLayoutSize(){
		Camera.Parameters parameters = CameraRecorder.getInstance().getParameters();
		Camera.Size pSize = parameters == null ? null : parameters.getPreviewSize();
		Point point = DisplayHelper.getScreenSize(context);;
		ViewGroup.LayoutParams params = getLayoutParams();
		if(pSize == null){
			params.width = point.x;
			params.height = point.y;
		}else{
			if(pSize.width * 9 == pSize.height * 16){
				params.width = point.x;
				params.height = params.width * 16 / 9;
			}else if(pSize.width * 3 == pSize.height * 4){
				params.width = point.x;
				params.height = params.width * 4 / 3;
			}
		}
		setLayoutParams(params);
	}
	
	public SurfaceHolder getSurfaceHolder(){
		return this.holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// 当SurfaceView的尺寸发生改变的时候调用
		updateLayoutSize();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// 创建时被调用
		CameraRecorder.getInstance().openCamera(null);
		CameraRecorder.getInstance().startPreview(this.holder, this.context);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// 销毁时被调用
		CameraRecorder.getInstance().stopPreview();
	}

}
