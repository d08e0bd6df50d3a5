package com.syvovio.ss.download;

import com.zaltenix.corestorage.CoreDownloadProgressCB;

/**
 * The download callbacks as the receive screen implements them; adds nothing to
 * CoreDownloadProgressCB.
 */
public interface CoreDownloadProgress extends CoreDownloadProgressCB {
}
