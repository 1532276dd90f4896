package com.calvotor.purchase.age_limit.util;

/**
 * Receives the answer of the age-limit input dialog (PickerDialog). resultCode is one of
 * PickerDialog.INPUT_STATUS_DONE / INPUT_STATUS_CANCEL / INPUT_STATUS_RETRY; on DONE userdata
 * holds {"age_limit":{"year":"…","month":"…"}}, otherwise it is null.
 */
public interface PickerViewObserver {
    void OnInputAgeLimit(int resultCode, String userdata);
}
