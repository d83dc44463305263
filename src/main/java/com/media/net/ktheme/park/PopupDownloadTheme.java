package com.media.net.ktheme.park;

/**
 * Download popup of a Theme Park row (the park tabs and SearchTheme): the same extras and steps
 * as PopupDownloadSharingTheme. With bMy false the download costs hearts after a confirm dialog.
 */
public class PopupDownloadTheme extends PopupDownloadSharingTheme {
}
