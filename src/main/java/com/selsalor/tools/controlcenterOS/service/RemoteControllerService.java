package com.selsalor.tools.controlcenterOS.service;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener the user grants access to; the music panels name it to read the
 * active media sessions.
 */
public class RemoteControllerService extends NotificationListenerService {
}
