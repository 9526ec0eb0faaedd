/*
 * Holds what is needed to place an image into one view of a notification's RemoteViews, along with
 * the notification's id and optional tag. The shorter constructors set no tag and use an
 * original-size width and height.
 */
package com.dallalix.imageloader.target

import android.app.Notification
import android.content.Context
import android.widget.RemoteViews

class NotificationTarget(
        val context: Context,
        val width: Int,
        val height: Int,
        val viewId: Int,
        val remoteViews: RemoteViews,
        val notification: Notification,
        val notificationId: Int,
        val notificationTag: String?) {

    /**
     * Delegates to the tagged constructor with a null tag, which then fills both sizes with
     * SIZE_ORIGINAL.
     */
    constructor(context: Context, viewId: Int,
                remoteViews: RemoteViews, notification: Notification, notificationId: Int) : this(context, viewId, remoteViews, notification, notificationId, null)

    companion object {
        // Int.MIN_VALUE stands for the image's own size instead of a real pixel count.
        const val SIZE_ORIGINAL = Int.MIN_VALUE
    }

    constructor(context: Context, viewId: Int, remoteViews: RemoteViews,
                notification: Notification, notificationId: Int, notificationTag: String?)
            : this(context, SIZE_ORIGINAL, SIZE_ORIGINAL, viewId, remoteViews,
            notification, notificationId, notificationTag)
}
