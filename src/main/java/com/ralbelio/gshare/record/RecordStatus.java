/*
 * Recorder states; GRecordEngine.getRecordStatus reports each by its ordinal.
 */
package com.ralbelio.gshare.record;

public enum RecordStatus {
    IDLE,
    RECORDING,
    STOPRECORDING,
}
