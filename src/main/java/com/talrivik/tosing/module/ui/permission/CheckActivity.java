/*
 * Supplies the main layout and a fixed list of runtime permissions (external storage read and
 * write, phone state, coarse and fine location) to the PermissionActivity base, leaving process
 * and the all-granted callback to it unchanged.
 */
package com.talrivik.tosing.module.ui.permission;

import android.Manifest;
import android.os.Bundle;

import com.talrivik.tosing.R;

public class CheckActivity extends PermissionActivity {

	static final String[] PERMISSION =  new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	@Override
	public int initContentID() {
		return R.layout.activity_main;
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		super.process(savedInstanceState);
	}

	@Override
	public void getAllGrantedPermission() {
		super.getAllGrantedPermission();
	}

	@Override
	public String[] getPermissions() {
		return PERMISSION;
	}
}
