/*
 * Shows the given message as a long-duration toast in the given context.
 */
package com.daldalia.klinsurance.ui;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
	public static void showToast(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
