/*
 * Kinds of push payload; the listener posts a different notification for each constant.
 */
package com.obtetia.app.notifications;

public enum NotificationType {
    SWAPIN,
    PROPOSAL,
    OTHER
}
