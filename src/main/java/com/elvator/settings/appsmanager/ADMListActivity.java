/*
 * Base list screen that hooks the gesture list view into overridable callbacks. Gesture codes 4
 * and 3 call onGestureFour and onGestureThree. Each selection change calls onSelectionChanged,
 * while deselection is ignored. Subclasses override only the hooks they need, and the default
 * hooks do nothing.
 */
package com.elvator.settings.appsmanager;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureData;
import com.elvator.common.view.CommonListView;

/**
 * 列表界面抽象类
 * 注册手势并监听列表选中状态
 */
public abstract class ADMListActivity extends ListTouchFormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpeakManager.getInstance();
		// The handlers are registered after super.onCreate, since they use gestureListView, which
		// the parent class provides.
		gestureListView.setGestureHandler(4, 
				new GestureController.GestureAction() {
					@Override
					public void onGesture(MotionEvent event, GestureData.GestureEvent ge) {
						onGestureFour();
					}
				});
		gestureListView.setGestureHandler(3, 
				new GestureController.GestureAction() {
					@Override
					public void onGesture(MotionEvent event, GestureData.GestureEvent ge) {
						onGestureThree();
					}
				});
		gestureListView.setOnSelectionStateListener(new CommonListView.OnSelectionStateListener() {
			@Override
			public void onItemSelected(CommonListView listView, int position, View view, boolean byUser) {
				ADMListActivity.this.onSelectionChanged();
			}
			
			@Override
			public void onItemDeselected(CommonListView listView, int position, View v, boolean byUser)
			{
			}
		});
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	protected void onGestureFour() {

	}

	protected void onGestureThree() {

	}
	
	protected void onSelectionChanged() {
	}
}
