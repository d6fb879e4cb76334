/*
 * Subclass of UploadAlbumService that runs each overridden step on BackgroundExecutor:
 * processStartCommand, uploading an album, sharing it, uploading a list of wallpapers and a single
 * wallpaper. Each override queues a task that calls the parent's implementation and returns before
 * that work runs, so callers, including the parent's own code calling these methods, get no result
 * directly and depend on the OnTaskFinish callbacks. A Throwable inside a task goes to the default
 * uncaught exception handler. intent(context) returns a builder for an Intent aimed at this class.
 */
package pereira.agnaldo.wallpaperchanger.service;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.OnTaskFinish;

public final class UploadAlbumService_ extends UploadAlbumService {

	@Override
	protected void processStartCommand(final Intent intent) {
		// Same serial as the parent's @Background, so start commands run one after another.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "doInBackground") {
			@Override
			public void execute() {
				try {
					UploadAlbumService_.super.processStartCommand(intent);
				} catch (Throwable e) {
					// Passing the throwable on to the default handler means a failed start command
					// is treated as uncaught rather than lost on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void uploadAlbum(final Album album, final boolean share) {
		// Both album and share are captured unchanged; unlike processStartCommand, this task and
		// the three below carry no serial name.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					UploadAlbumService_.super.uploadAlbum(album, share);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void share(final Album album, final OnTaskFinish onTaskFinish) {
		// Returns before the parent's share runs; onTaskFinish is the only sign of its outcome.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					UploadAlbumService_.super.share(album, onTaskFinish);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void uploadWallpapers(final List<Wallpaper> wallpapers, final Wallpaper wallpaper, final OnTaskFinish onTaskFinish) {
		// The list, the current wallpaper and the callback reach the parent unchanged.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					UploadAlbumService_.super.uploadWallpapers(wallpapers, wallpaper, onTaskFinish);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void updaloadWallpaper(final Wallpaper wallpaper, final OnTaskFinish onTaskFinish) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					UploadAlbumService_.super.updaloadWallpaper(wallpaper, onTaskFinish);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static UploadAlbumService_.IntentBuilder_ intent(Context context) {
		return new UploadAlbumService_.IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ServiceIntentBuilder<UploadAlbumService_.IntentBuilder_> {

		public IntentBuilder_(Context context) {
			// The builder targets this subclass, so a started upload gets the background wrapping
			// above.
			super(context, UploadAlbumService_.class);
		}
	}
}
