package com.ralbezo.activities;

import android.util.Log;

class ProfileUpdateRunnable implements Runnable {
	final ProfileActivity activity;
	private final String day;
	private final String zip;
	private final String year;
	private final String month;
	private final String gender;

	ProfileUpdateRunnable(ProfileActivity activity, String zip, String day, String month, String year, String gender) {
		this.activity=activity;
		this.zip=zip;
		this.day=day;
		this.month=month;
		this.year=year;
		this.gender=gender;
	}

	@Override
	public void run() {
		if(this.zip!=null){
			activity.zipField.setText(this.zip);
		}
		if(day!=null && month!=null && year!=null){
			try{
				// DatePicker months are 0-based, e.g. "3" becomes 2.
				int monthY = Integer.parseInt(this.month)-1;
				activity.birthDatePicker.init(Integer.parseInt(this.year),monthY, Integer.parseInt(day),null);
			}catch(Exception e){
				Log.d(ProfileActivity.CLASS_NAME,"Error configuring date picker");
			}
		}
		if(this.gender!=null){
			// The gender value is used directly as the spinner position.
			activity.genderSpinner.setSelection(Integer.parseInt(this.gender));
		}
		
	}
}
