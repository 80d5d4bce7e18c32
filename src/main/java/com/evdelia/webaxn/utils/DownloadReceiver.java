/*
 * Reacts to a DownloadManager broadcast by looking up the download by its id and showing a short
 * toast with its title and outcome. It returns quietly when the id, the service or the cursor is
 * missing. The finally block closes the cursor on every path after the query.
 */
package com.evdelia.webaxn.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

/** Tells the user when a download of the app has finished. */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 is the default given to getLongExtra, so it means the broadcast carried no id.
        if (id == -1 || dm == null) {
            return;
        }
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Any status other than successful, including one still running, is shown as
                // failed.
                String text = status == DownloadManager.STATUS_SUCCESSFUL ? " downloaded" : " download failed";
                Toast.makeText(context, title + text, Toast.LENGTH_SHORT).show();
            }
        } finally {
            c.close();
        }
    }
}
