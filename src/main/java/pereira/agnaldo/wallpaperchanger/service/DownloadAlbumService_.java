/*
 * Subclass of DownloadAlbumService that moves each overridden call onto BackgroundExecutor.
 * processStartCommand and the three download steps each queue a task that calls the parent's
 * implementation and then return at once, before that work runs. A Throwable raised inside a task
 * goes to the default uncaught exception handler. intent(context) returns a builder for an Intent
 * aimed at this class; FirebaseLoadData uses it with a "uiid" extra and start().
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

public final class DownloadAlbumService_ extends DownloadAlbumService {

	@Override
	protected void processStartCommand(final Intent intent) {
		// Same serial as the parent's @Background, so start commands run one after another.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "doInBackground") {
			@Override
			public void execute() {
				try {
					DownloadAlbumService_.super.processStartCommand(intent);
				} catch (Throwable e) {
					// The throwable is handed to the default handler so that a failure on the
					// executor thread is treated as uncaught rather than lost inside the task.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void downloadAlbum(final Album album) {
		// Unlike processStartCommand, this task and the next two carry no serial name.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					DownloadAlbumService_.super.downloadAlbum(album);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void downloadWallpapers(final List<Wallpaper> wallpapers, final Wallpaper wallpaper, final OnTaskFinish onTaskFinish) {
		// The parameters are final so the task can capture them; they are passed to the parent
		// unchanged.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					DownloadAlbumService_.super.downloadWallpapers(wallpapers, wallpaper, onTaskFinish);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void downloadWallpaper(final Wallpaper wallpaper, final OnTaskFinish onTaskFinish) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					DownloadAlbumService_.super.downloadWallpaper(wallpaper, onTaskFinish);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static DownloadAlbumService_.IntentBuilder_ intent(Context context) {
		return new DownloadAlbumService_.IntentBuilder_(context);
	}

	public static class IntentBuilder_ extends ServiceIntentBuilder<DownloadAlbumService_.IntentBuilder_> {

		public IntentBuilder_(Context context) {
			// Binding the builder to this subclass means the started service is the one that wraps
			// its steps in background tasks.
			super(context, DownloadAlbumService_.class);
		}
	}
}
