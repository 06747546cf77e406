package cn.alvarel.alvarel2bv3.activity;

/**
 * Stand-in for the maker's micro-lesson recording screen with the BLE pen (the blecore library;
 * the app starts it by this name in its own package for from_type 2). With no pen here it records
 * the same way as BLERecordWithoutPenActivity: the voice over the captured stem image.
 */
public class BLECoreVideoRecordActivity extends BLERecordWithoutPenActivity {
}
