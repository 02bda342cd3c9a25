// Stand-in for the Fast Android Networking library's UploadProgressListener: bytes of the request
// body written so far, called on the main thread; the last call has bytesUploaded == totalBytes.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
