/*
 * Holds app-wide values: a sticker pack identifier length and two folder paths built once, at
 * class load, under external storage.
 */
package info.syviren.stickermaker.constants;

import android.os.Environment;

public class Constants {

    public static final int STICKER_PACK_IDENTIFIER_LENGHT = 20;

    public final static String STICKERS_DIRECTORY_PATH = Environment.getExternalStorageDirectory() + "/stickerPacks/";
    public final static String STICKERS_CREATED_DIRECTORY_PATH = Environment.getExternalStorageDirectory() + "/stickersCreated/";

}
