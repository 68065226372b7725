/*
 * Groups a room name with a PendingIntent, its RemoteInput array and a Bundle as public fields.
 */
package com.project.jjan.eggtalk.data;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.os.Bundle;

public class NotificationWear {
    public String roomName;
    public PendingIntent pendingIntent;
    public RemoteInput[] remoteInputs;
    public Bundle bundle;
}
