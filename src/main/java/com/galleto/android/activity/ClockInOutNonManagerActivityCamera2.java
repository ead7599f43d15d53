package com.galleto.android.activity;

/**
 * The employee clock screen that ManagerActivity and SetCostCodeActivity start. The photo goes
 * through the same HiddenPhotoManager path as ClockInOutNonManagerActivity, which is all the code
 * has.
 */
public class ClockInOutNonManagerActivityCamera2 extends ClockInOutNonManagerActivity {
}
