package com.calvotor.activity.observer;

import android.content.Intent;

/**
 * Receives the game activity's activity results, so that a purchase flow started for a result
 * gets its answer.
 */
public interface PurchaseObserver {
    void onActivityPurchaseResult(int requestCode, int resultCode, Intent data);
}
