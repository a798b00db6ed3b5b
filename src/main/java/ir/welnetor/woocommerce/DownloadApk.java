/*
 * Downloads a file from a URL on a background thread into a folder under the public Downloads
 * directory, always under the same file name, while a horizontal progress dialog shows the percent
 * done. The constructor parses the URL and works out the folder. execute then shows the dialog,
 * copies the stream in the background and publishes progress as a percentage string. Back on the
 * main thread, it dismisses the dialog and passes the callback either the file's Uri or a failure.
 * The callback is read only in onPostExecute, so it has to be set before the task finishes.
 */
package ir.welnetor.woocommerce;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApk extends AsyncTask<String, String, String> {

    URL url;
    File filePath;
    Context context;
    ProgressDialog pDialog;
    /**
     * Every download writes to this same name, so a later download replaces an earlier file.
     */
    public static final String APK_FILE_NAME="temp.apk";


    DownloadApkCallback callback;

    public void setCallback(DownloadApkCallback callback) {
        this.callback = callback;
    }

    public interface DownloadApkCallback{
        void onDownloadApkFailed();

        void onDownloadApkSuccess(Uri uri);
    }


    /**
     * On a malformed URL the exception is only printed and url stays null. doInBackground then
     * throws inside its try and returns null, which reports failure.
     */
    public DownloadApk(Context context, String apkUrl) {
        try {
            this.context=context;
            url =new URL(apkUrl);
            filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    , Constant.appDownloadFolderName
            );
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void showDialog(){
        pDialog=new ProgressDialog(context);
        pDialog.setMessage("Downloading...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        pDialog.show();
        TextView tv= pDialog.findViewById(android.R.id.message);
        tv.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            URLConnection connection = url.openConnection();
            connection.connect();
            // The length comes from this first connection, while the bytes are read from the
            // separate stream opened below.
            int lengthOfFile = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            boolean folderReady=true;
            // mkdir creates only the last folder level, so the parent Downloads directory has to
            // exist already.
            if(!filePath.exists())
                folderReady=filePath.mkdir();
            // The method returns "ok" only after the whole stream is written; any exception, or a
            // folder that cannot be created, makes it return null.
            if(folderReady) {
                OutputStream output = new FileOutputStream(new File(filePath,APK_FILE_NAME));

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                // Progress is the running byte total as a percent of the reported length. Example:
                // 512000 of 1024000 bytes publishes "50".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                return "ok";
            }
        } catch (Exception e) {
            Log.e("DownloadApkError: ", String.valueOf(e));
        }
        return null;

    }
    @Override
    protected void onProgressUpdate(String... progress) {
        // Progress values arrive as strings and are parsed back to ints for the bar, which has a
        // maximum of 100.
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }
    @Override
    protected void onPostExecute(String result) {
        pDialog.dismiss();
        // A null result means failure, and the callback is skipped when none was set.
        if(result==null){
            if(callback!=null)
                callback.onDownloadApkFailed();
        }else {
            if(callback!=null)
                callback.onDownloadApkSuccess(Uri.fromFile(new File(filePath,APK_FILE_NAME)));
        }
    }
}
