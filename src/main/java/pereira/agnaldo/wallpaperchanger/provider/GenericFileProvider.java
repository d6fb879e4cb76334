package pereira.agnaldo.wallpaperchanger.provider;

import android.support.v4.content.FileProvider;

/**
 * Classe usada para compartilhar arquivos entre applications.
 * @see android.support.v4.content.FileProvider
 */

public class GenericFileProvider extends FileProvider {}
