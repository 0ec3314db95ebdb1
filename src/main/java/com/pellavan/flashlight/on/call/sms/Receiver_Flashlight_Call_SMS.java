/*
 * Flashes the camera torch when the phone rings or a text message arrives, and each case is gated
 * by its own saved preference. Every broadcast runs the call section and then the SMS section,
 * each inside its own try, so a failure in one does not stop the other. Each flash pattern runs on
 * a new thread stored in the static thread_flshlight_call_sms. That thread opens the camera,
 * toggles the torch through toggleFlashLight and releases the camera in a finally block, while
 * flashlight_bool tracks whether the torch is lit.
 */
package com.pellavan.flashlight.on.call.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.io.IOException;

public class Receiver_Flashlight_Call_SMS extends BroadcastReceiver{

	Context contex;
	/**
	 * Half-period of the call pattern in milliseconds.
	 */
	int late=500;
	Camera camera_flashlight_call_sms;
	public static Thread thread_flshlight_call_sms;

	/**
	 * Starts true, so the first toggle calls turnOff and the torch first lights on the second
	 * toggle.
	 */
	Boolean flashlight_bool=true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		contex=context;
		/*
		 * CALL LOGIC----------------------------------------------------------
		 */
		
	try{
		
		
		boolean onOff=context.getSharedPreferences("flashlight_call", Context.MODE_PRIVATE).getBoolean("bool_call", false);
		
		// A broadcast without a state extra leaves state null; with the call alert on, the
		// comparison below then throws, and the catch logs it so the SMS section still runs.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		
		// For a ringing call, 4000 toggles at 500 ms give 2000 lit phases over about 2000 seconds.
		// An interrupt ends this early because it makes sleep throw, and the finally block then
		// releases the camera.
		if (onOff && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

			thread_flshlight_call_sms = new Thread() {

				public void run() {
					try {
						if (camera_flashlight_call_sms == null){
							camera_flashlight_call_sms = Camera.open();
							try {
								camera_flashlight_call_sms.setPreviewDisplay(null);
							} catch (IOException e) {
								e.printStackTrace();
							}
							camera_flashlight_call_sms.startPreview();
							}
						
							for (int i = 0; i < 4000; i++) {
								toggleFlashLight();
								sleep(late);
							}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (camera_flashlight_call_sms != null){
							camera_flashlight_call_sms.stopPreview();
							camera_flashlight_call_sms.release();
							camera_flashlight_call_sms = null;
						}
					}
				}
			};

			thread_flshlight_call_sms.start();

		}
		// When the call is answered or ends, the flashing thread is interrupted, this instance's
		// torch is turned off if it holds a camera, and System.exit ends the whole process.
		if (onOff && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			thread_flshlight_call_sms.interrupt();
			turnOff();
			System.exit(0);
		}
		if (onOff && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

			thread_flshlight_call_sms.interrupt();
			turnOff();
			System.exit(0);
			
		}
	}catch(Exception ex){
		Log.e("Phone Receive Error", " " + ex);
	}
		
	/*
	 * SMS LOGIC------------------------------------------------------------------------
	 */
	try {
		boolean onOff=context.getSharedPreferences("flashlight_sms", Context.MODE_PRIVATE).getBoolean("bool_message", false);
		
		
		if (onOff) {

			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			String str = "";
			if (bundle != null) {
				// Each PDU becomes one SmsMessage; a missing pdus entry throws, and the catch
				// below skips the flash.
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					str += "SMS from " + msgs[i].getOriginatingAddress();
					str += " :";
					str += msgs[i].getMessageBody().toString();
					str += "\n";
				}

				thread_flshlight_call_sms = new Thread() {

					public void run() {
						try {
							
							if (camera_flashlight_call_sms == null){
								camera_flashlight_call_sms = Camera.open();
								try {
									camera_flashlight_call_sms.setPreviewDisplay(null);
								} catch (IOException e) {
									e.printStackTrace();
								}
								camera_flashlight_call_sms.startPreview();
								}
							
							// Seven toggles at 250 ms run off, on, off, on, off, on, off, which
							// gives three short flashes over about 1.75 seconds before the camera
							// is released.
							for (int i = 0; i <= 6; i++) {
								toggleFlashLight();
								sleep(250);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (camera_flashlight_call_sms != null){
								camera_flashlight_call_sms.stopPreview();
								camera_flashlight_call_sms.release();
								camera_flashlight_call_sms = null;
							}
						}
					}
				};

				thread_flshlight_call_sms.start();

				

			}

		}
	} catch (Exception e) {
	}

}

	
	/**
	 * This method will take care of toggling the camera flash light on and off.
	 */
	public void toggleFlashLight() {
		if (!flashlight_bool)
			turnOn();
		else
			turnOff();
	}

	/**
	 * Turns on the camera flash light and marks the flashlight as active.
	 */
	public void turnOn() {
		if (camera_flashlight_call_sms != null) {
			Camera.Parameters mParams = camera_flashlight_call_sms.getParameters();
			mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera_flashlight_call_sms.setParameters(mParams);
			flashlight_bool = true;
		}
	}

	/**
	 * Turns off the camera flash light and marks the flashlight as inactive.
	 */
	public void turnOff() {
		if (camera_flashlight_call_sms != null) {
			Camera.Parameters mParams = camera_flashlight_call_sms.getParameters();
			// Parameters are written only when the torch is on, but the flag below is cleared in
			// every case, even when no camera is open.
			if (mParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera_flashlight_call_sms.setParameters(mParams);
			}
		}
		flashlight_bool = false;
	}


}
