package cn.alvarel.alvarel2bv3;

import com.facebook.soloader.SoLoader;

/** The host's part: Robolectric has no native library folder for Fresco's SoLoader. */
public class TestK12Application extends K12Application {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
