/*
 * Plain holder for the last tapped notification's id, channel, title and body.
 */
package com.melnovel.chimera.notifications;

public class NotificationInfo {
    public int id;
    public String channel;
    public String title;
    public String bodyText;
}
