/*
 * Moves processStartCommand and restoreOriginalWallpaper onto BackgroundExecutor tasks and passes
 * any Throwable to the default uncaught exception handler. The scheduled alarm intents name this
 * class.
 */
package pereira.agnaldo.wallpaperchanger.service;

import android.content.Context;
import android.content.Intent;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class WallpaperChangerService_ extends WallpaperChangerService {

	@Override
	protected void processStartCommand(final Intent intent) {
		// The serial "doInBackground" queues each start behind the previous one, so two starts
		// never run at once.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "doInBackground") {
			@Override
			public void execute() {
				try {
					WallpaperChangerService_.super.processStartCommand(intent);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void restoreOriginalWallpaper() {
		// This queue is separate from the starts, and restores run one at a time in call order.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "backgroundSerialService") {
			@Override
			public void execute() {
				try {
					WallpaperChangerService_.super.restoreOriginalWallpaper();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static WallpaperChangerService_.IntentBuilder_ intent(Context context) {
			// Returns a builder whose intents target this class.
			return new WallpaperChangerService_.IntentBuilder_(context);
		}

	public static class IntentBuilder_ extends ServiceIntentBuilder<WallpaperChangerService_.IntentBuilder_> {

			public IntentBuilder_(Context context) {
				super(context, WallpaperChangerService_.class);
			}
		}
}
