// Stand-in for the Play "APK Expansion" zip library's APKExpansionSupport
// (com.android.vending.expansion.zipfile, shipped as SDK-extras source, not served): finds the
// app's expansion files (main.<v>.<package>.obb, patch.<v>.<package>.obb) in its OBB folder
// (Context.getObbDir(), else <external storage>/Android/obb/<package>) and opens them as one
// ZipResourceFile, the patch's entries over the main's.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /** The expansion zip of this app, or null when neither file exists. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = ctx.getPackageName();
        File obbDir = ctx.getObbDir();
        if (obbDir == null) {
            // No OBB folder from the Context (as under Robolectric): the shared-storage path it stands for.
            obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        }
        ZipResourceFile zip = null;
        if (mainVersion > 0) {
            File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
            if (main.isFile()) zip = new ZipResourceFile(main.getPath());
        }
        if (patchVersion > 0) {
            File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
            if (patch.isFile()) {
                if (zip == null) zip = new ZipResourceFile(patch.getPath());
                else zip.addZip(patch.getPath());
            }
        }
        return zip;
    }
}
