/*
 * Receives compression results: the compressed files on success, otherwise the failure.
 */
package com.brimeren.dijitalayna.chat;

import java.io.File;
import java.util.List;

public interface IImageCompressTaskListener {
  void onComplete(List<File> compressed);
  void onError(Throwable error);
}
