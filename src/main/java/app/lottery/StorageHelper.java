package app.lottery;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files under the device's shared storage.
 */
public class StorageHelper {
    Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    // Example: "/matrix/" gives "/storage/emulated/0/matrix/".
    public String getStoragePath(String folder) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
    }

    // A folder outside shared storage is taken as relative to it.
    public void writeTextFile(String dir, String name, String text) throws IOException {
        String root = getStoragePath("");
        File folder = new File(dir.startsWith(root) ? dir : getStoragePath(dir));
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("无法创建目录：" + folder.getAbsolutePath());
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
