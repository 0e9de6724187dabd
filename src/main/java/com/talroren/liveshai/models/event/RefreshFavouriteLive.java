/*
 * Carries no data and has no logic, so only its class tells anything.
 */
package com.talroren.liveshai.models.event;

public class RefreshFavouriteLive {
    public RefreshFavouriteLive() {
    }
}
