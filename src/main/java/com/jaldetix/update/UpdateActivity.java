/*
 * Creation does nothing but start an UpdateAsyncTask that is given this activity; all further work
 * runs in that task.
 */
package com.jaldetix.update;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动界面: 检查资源与更新后进入游戏
 */
public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new UpdateAsyncTask(this).execute();
	}
}
