package com.prilavo.android.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import com.example.letsnurture.basemasterkotlinproject.util.makeLogTag
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prilavo.android.R
import com.prilavo.android.activity.DashboardActivity
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = MyFirebaseMessagingService::class.java.makeLogTag()

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.i(TAG, "From: " + remoteMessage!!.from)

        // Check if message contains a data payload.
        if (remoteMessage.getData().size > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData())
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification()!!.getBody())
            sendNotification(remoteMessage.getNotification()!!)
        }
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM notification payload received.
     */
    private fun sendNotification(notification: RemoteMessage.Notification) {
        val message = notification.body
        val intent = Intent(this, DashboardActivity::class.java)
        // If DashboardActivity is already in the task, the activities above it are cleared instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A random ID per message stops notifications from replacing each other; two equal random
        // values would replace one another. As the request code it also gives each notification
        // its own PendingIntent, which FLAG_ONE_SHOT lets be sent only once.
        val notificationID = Random().nextInt()
        val pendingIntent = PendingIntent.getActivity(this, notificationID, intent,
                PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(resources,R.mipmap.ic_launcher))
                .setContentTitle(notification.title)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationID /* ID of notification */, notificationBuilder.build())
    }

}
