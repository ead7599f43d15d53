package com.galleto.android.activity;

/**
 * The manager clock screen that ManagerActivity starts. The photo goes through the same
 * HiddenPhotoManager path as ClockInOutManagerActivity, which is all the code has.
 */
public class ClockInOutManagerActivityCamera2 extends ClockInOutManagerActivity {
}
