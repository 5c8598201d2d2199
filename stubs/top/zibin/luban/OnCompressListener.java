// Stand-in for Luban (not served by Maven Central): hears when a compression starts, its result
// file, or its failure; called on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
