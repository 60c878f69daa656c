// Stand-in for the beacon SDK's action kinds (SDK not available): what a beacon action presents.
package com.dalronor.sdk.action;

public enum ActionType {
    MESSAGE_URI,
    MESSAGE_WEBSITE,
    MESSAGE_IN_APP
}
