/*
 * What the offline-data screen shows for one download address; registered per address.
 */
package com.garbenor.waiqing.ui.offline;

public interface OfflineDataDownloadUIProvider {
}
