/*
 * Deletes a file, or a directory together with its contents, on a background thread and reports
 * whether it worked. A null target or any exception from the delete helpers yields false.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public final class DeleteFileTask extends AsyncTask<Void, Void, Boolean> {

    private File targetFile;

    @SuppressLint("StaticFieldLeak")
    private Context appContext;

    public DeleteFileTask(Context appContext, File targetFile) {
        this.appContext = appContext;
        this.targetFile = targetFile;
    }

    /**
     * Directories go to deleteDirectory and everything else to forceDelete; an exception from
     * either becomes false instead of crashing the task.
     */
    private Boolean deleteTarget() {

        if (targetFile == null) {
            return false;
        }

        if (targetFile.isDirectory()) {
            try {
                FileDeleteUtils.deleteDirectory(targetFile);
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                FileDeleteUtils.forceDelete(targetFile);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return deleteTarget();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result is only handed to the base method and not otherwise acted on.
        super.onPostExecute(result);
    }
}
