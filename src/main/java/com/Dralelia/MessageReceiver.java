/*
 * Handles push broadcasts in two independent steps. A non-empty "registration_id" extra is passed
 * to GcmRegistrar for background registration and local storage. A "message" extra is scanned for
 * keywords that set shared AppState flags and choose what tapping the notification opens. The
 * message is then posted as notification id 1.
 */
package com.Dralelia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class MessageReceiver extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent){
	
	Bundle extras=intent.getExtras();
	
	String newRegId=extras.getString("registration_id");
	String messageString=extras.getString("message");
	
	if(newRegId!=null&&newRegId.length()!=0)
	{
	GcmRegistrar.registerInBackground(newRegId);
	GcmRegistrar.storeRegistrationId(context,newRegId);
	}
	
	if(messageString!=null)
	{
		
		String message=extras.getString("message");
		
		int leng=message.length();
		
		// Matching runs on this lower-cased copy, so keywords are case-insensitive; the original
		// text is still used as the notification body.
		String msg=message.toLowerCase().toString();
		
		String token="";
		int isFeedbackTokenPresent=0;
		int isSubscriptionPresent=0;
		// A space clears the token, and only letters from the set below are appended; other
		// characters are skipped without clearing it. Because the checks run after every
		// character, prefixes count too. For example, "Trip cancelled" builds "cance", then
		// "cancel", which matches, then "cancell".
		for(int i=0;i<leng;i++)
		{
			char c1=msg.charAt(i);
			if(c1==' ')
			token="";
			
			if(c1=='c'||c1=='a'||c1=='n'||c1=='c'||c1=='e'||c1=='l'||c1=='f'||c1=='d'||c1=='b'||c1=='k'||c1=='s'||c1=='u'||c1=='r'||c1=='i'||c1=='p'||c1=='t'||c1=='o')
			{
				token+=c1;
			}
			
			// cancelRequest is only ever set here, never cleared, so it stays "cancel" after any
			// later message.
			if(token.equals("cancel"))
			{
				AppState.cancelRequest="cancel";
			}
			
			if(token.equals("feedback"))
			{
				isFeedbackTokenPresent=1;
			}
			
			if(token.equals("subscription"))
			{
				isSubscriptionPresent=1;
			}
			
			
		}
		
		String imageUrl="gotta trip";
		// replaceAll treats the phrase as a regex. If removing it changes the string, the phrase
		// was present, and tripFlag is set to the phrase itself.
		String matcher=msg.replaceAll(imageUrl,"");
		boolean check=msg.equals(matcher);
		
		if(!check)
		AppState.tripFlag=imageUrl;
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.taxinotification)
        .setContentTitle("Tap your Taxi")
        .setContentText(message)
        .setAutoCancel(true)
        .setSound(Uri.parse("android.resource://com.Dralelia/2130837682"));

		Intent startAcceptActivity=new Intent();
		PendingIntent showAcceptPage;
	
		// Priority is feedback, then subscription, then the default accept page. The feedback
		// branch also clears the three stored feedback fields before opening the rating screen.
		if(isFeedbackTokenPresent==1)
		{
			AppState.feedbackNote = "";
			
			AppState.feedbackComment = "";
			
			AppState.feedbackScore = "";
			
			startAcceptActivity.setClass(context,Customerrating.class);
			
			showAcceptPage=PendingIntent.getActivity(context, 0, startAcceptActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);	
		}
		else if(isSubscriptionPresent==1)
		{
			// A subscription message opens the device home screen rather than any app screen.
			Intent in = new Intent(Intent.ACTION_MAIN);
			in.addCategory(Intent.CATEGORY_HOME);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			showAcceptPage = PendingIntent.getActivity(context,0, in,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			startAcceptActivity.setClass(context,Acceptpage.class);
		
			showAcceptPage=PendingIntent.getActivity(context, 0, startAcceptActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		
		mBuilder.setContentIntent(showAcceptPage);
		
		
	// The fixed id 1 means each new message replaces the previous notification instead of adding
	// another.
	NotificationManager notificationManager = 
		  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	// mId allows you to update the notification later on.
	notificationManager.notify(1, mBuilder.build());
	}
}
}
