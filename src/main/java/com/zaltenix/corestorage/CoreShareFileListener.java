package com.zaltenix.corestorage;

import com.syvovio.alljoyn.simpleclient.Interface_UpdateShareFile;

/**
 * Adds nothing to Interface_UpdateShareFile; setShareFileListener in CoreManager takes this type.
 */
public interface CoreShareFileListener extends Interface_UpdateShareFile {
}
