/*
 * Message codes for uiHandler, sent as ordinal values in Message.what and turned back into
 * constants by MessageHandler.
 */
package com.example.blueberrybackplay;

public enum MessageType {
	MSG_PROGRESS_GONE,
	MSG_PROGRESS_VISIBLE,
	MSG_LOAD_ERR,
	MSG_NO_PLAY_LINK,
	MSG_DATA_INIT,
	MSG_DISPLAY_INFO,
	MSG_DATA_OK1,
	MSG_DATA_OK2,
	MSG_CONTENT_GONE,
	MSG_FORCE_UPGRADE,
	MSG_NORMAL_UPGRADE,
	MSG_GET_VER_INFO_OK,
	MSG_GET_APK_OK,
	MSG_GET_VER_INFO_START
}
