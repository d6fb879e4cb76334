package pereira.agnaldo.wallpaperchanger.application;

public final class WallpaperChangerApplication_ extends WallpaperChangerApplication {

    private static WallpaperChangerApplication INSTANCE_;

    public static WallpaperChangerApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // The instance is set before the parent's setup runs, so code it starts can reach it.
        INSTANCE_ = this;
        super.onCreate();
    }
}
