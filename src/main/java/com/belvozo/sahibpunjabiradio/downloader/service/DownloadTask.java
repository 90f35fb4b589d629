/*
 * Downloads one URL in the background into a temporary ".download" file beside the target ".mp3",
 * resuming from an existing temp file with an HTTP Range request. The constructor names both files
 * from the URL's RunningDao row and records the download in DownloadDao. Then onPreExecute builds
 * the notification, download runs the request and copy loop off the main thread, and onPostExecute
 * renames the temp file with status 2 on success or sets status 3 on failure. Progress reaches
 * onProgressUpdate through the file wrapper's writes, and pause and delete stop the copy loop by
 * setting the interrupt flag.
 */
package com.belvozo.sahibpunjabiradio.downloader.service;

import android.accounts.NetworkErrorException;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;
import com.belvozo.sahibpunjabiradio.downloader.error.DownloadException;
import com.belvozo.sahibpunjabiradio.downloader.http.AndroidHttpClient;
import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;
import com.belvozo.sahibpunjabiradio.downloader.utils.NetworkUtils;
import com.belvozo.sahibpunjabiradio.downloader.utils.StatusCode;
import com.belvozo.sahibpunjabiradio.downloader.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends AsyncTask<Void, Integer, Long> {

    private final static String TAG = DownloadTask.class.getSimpleName();
    private static final String TEMP_SUFFIX = ".download";
    private static final int BUFFER_SIZE = 8 * 1024;

    private NotificationCompat.Builder mBuilder;

    private Context mContext;
    /**
     * Set by onCancelled and checked before each buffer read in copy, so pause or delete stops the
     * transfer at the next chunk.
     */
    private boolean mInterrupt = false;
    private AndroidHttpClient mHttpClient;

    private DownloadTaskListener mListener;

    private String mUrl;
    /**
     * Last whole percentage reported; the listener is called only when it changes.
     */
    private long mDownloadPercent;
    private long mDownloadedSize;
    private long mTotalSize;
    /**
     * Length of the existing temp file minus one, the offset this run resumes from; 0 for a fresh
     * download.
     */
    private long mPreviousFileSize;
    NotificationManager nm;
    private long mDownloadSpeed;
    private long mStartTime;
    RunningDao dao;
    private DownloadDao mDao;
    public File mFile;
    public File mTempFile;

    private Throwable mError = null;

    /**
     * The URL should already have a RunningDao row, because its name builds both file names;
     * without a row the name part is empty. The DownloadDao record is saved here, even if the task
     * is never executed.
     */
    public DownloadTask(Context context, String url, String path, DownloadTaskListener listener)
            throws MalformedURLException {
        this.mContext = context;
        this.mUrl = url;
        this.mListener = listener;
        dao = new RunningDao(context);
        String filename = dao.getNameByUrl(mUrl);
        Log.e("download task", "name is= " + filename);
        // Rejects a malformed url before anything is saved
        new URL(url);
        mFile = new File(path, filename + ".mp3");
        mTempFile = new File(path, filename + TEMP_SUFFIX);
        mDao = new DownloadDao(context);

        Downloader d = new Downloader();
        d.setUrl(url);
        d.setName(filename);
        d.setSavedPath(path);
        mDao.save(d);

    }

    public boolean isInterrupt() {
        return mInterrupt;
    }

    /**
     * Must run before pause or download, because both use mBuilder and nm created here; the
     * RunningDao is created again for this run.
     */
    @Override
    protected void onPreExecute() {
        mStartTime = System.currentTimeMillis();
        dao = new RunningDao(mContext);

        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle("Downloading Audio")
                .setSmallIcon(R.drawable.app_icon_sahib);
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    int getid(String url) throws MalformedURLException {

        return dao.getId(url);
    }

    String getName(String url) throws MalformedURLException {
        URL url1 = new URL(url);
        String name = new File(url1.getFile()).getName();

        return name;
    }

    /**
     * Returns -1 when a network, download or I/O error is caught, and keeps the error in mError
     * for onPostExecute to hand to the listener.
     */
    @Override
    protected Long doInBackground(Void... params) {

        long value = -1;
        try {
            value = download();
        } catch (NetworkErrorException e) {
            mError = e;
        } catch (DownloadException e) {
            mError = e;
        } catch (IOException e) {
            mError = e;
        } finally {
            // copy() closes the client when it runs; every other path closes it here.
            if (mHttpClient != null) {
                mHttpClient.close();
                mHttpClient = null;
            }
        }
        return value;
    }

    /**
     * Runs on the main thread. An interrupted run counts as a failure even when bytes were copied,
     * so a paused task gets status 3 and errorDownload, with mError null if nothing was thrown.
     */
    @Override
    protected void onPostExecute(Long result) {
        if (result == -1 || mInterrupt || mError != null) {
            mDao.updateStatusByUrl(mUrl, 3);
            if (mListener != null) {
                mListener.errorDownload(this, mError);
            }
        } else {
            mTempFile.renameTo(mFile);
            mDao.updateStatusByUrl(mUrl, 2);
            if (mListener != null) {
                mListener.finishDownload(this);
            }
            mBuilder.setContentTitle("Downloaded");
            mBuilder.setContentText(dao.getNameByUrl(mUrl) + " Downloaded");
            nm.notify(dao.getId(mUrl), mBuilder.build());

        }
    }

    /**
     * Marks status 3 and shows a paused notification, then sets the interrupt flag; the copy loop
     * then closes its streams, and onPostExecute reports the stop through errorDownload.
     */
    public void pause() throws MalformedURLException {

        mDao.updateStatusByUrl(mUrl, 3);
        mBuilder.setContentText("paused " + dao.getNameByUrl(mUrl));
        nm.notify(dao.getId(mUrl), mBuilder.build());
        onCancelled();
    }

    /**
     * Stops the transfer the same way pause does, but removes the DownloadDao record instead of
     * changing its status; files on disk are left in place.
     */
    public void delete() {
        onCancelled();

        mDao.deleteByUrl(mUrl);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mInterrupt = true;
    }

    /**
     * Two values carry the total size, sent once before copying, and set status 1; one value is
     * the byte count written in this run. Example: a total of 2,000,000 with 499,999 previous and
     * 500,001 written gives 1,000,000 * 100 / 2,000,000 = 50 percent. Speed is bytes per
     * millisecond since onPreExecute.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length > 1) {
            mTotalSize = values[1];

            mDao.updateStatusByUrl(mUrl, 1);
            mDao.updateTotalSizeByUrl(mUrl, mTotalSize);

        } else {

            mDownloadedSize = values[0];

            long elapsedTime = System.currentTimeMillis() - mStartTime;
            long downloadedSize = mDownloadedSize + mPreviousFileSize;
            mDownloadSpeed = mDownloadedSize / elapsedTime;

            long percent = downloadedSize * 100 / mTotalSize;
            if (mDownloadPercent != percent) {
                mDownloadPercent = percent;
                if (mListener != null) {
                    mListener.updateProgress(this);
                }
            }
        }
    }

    /**
     * A content length under 1024 bytes, including -1 for an unknown length, is rejected as a bad
     * URL.
     */
    private long download() throws NetworkErrorException, IOException, DownloadException {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            throw new NetworkErrorException();
        }
        mHttpClient = AndroidHttpClient.newInstance(TAG);

        HttpGet get = new HttpGet(mUrl);
        HttpResponse response = mHttpClient.execute(get);
        mTotalSize = response.getEntity().getContentLength();
        if (mTotalSize < 1024) {
            throw new DownloadException(StatusCode.ERROR_URL);
        }

        // A finished file of the same length is marked complete and reported as finished, so
        // nothing is fetched again.
        if (mFile.exists() && mFile.length() == mTotalSize) {
            mDao.updateStatusByUrl(mUrl, 2);
            return mTotalSize;
        }

        // Resumes one byte before the end of the temp file: with 4096 bytes saved, the request
        // asks for bytes=4095- and copy seeks to 4095, rewriting the last byte. mTotalSize keeps
        // the full length from the first response.
        if (mTempFile.exists() && mTempFile.length() > 0) {
            mPreviousFileSize = mTempFile.length() - 1;
            get.addHeader("Range", "bytes=" + mPreviousFileSize + "-");
            mHttpClient.close();

            mHttpClient = AndroidHttpClient.newInstance(TAG);
            response = mHttpClient.execute(get);
        }

        // Only the bytes still missing have to fit in free storage.
        long storage = StorageUtils.getAvailableStorage();
        if ((mTotalSize - mTempFile.length()) > storage) {
            throw new DownloadException(StatusCode.ERROR_NOMEMORY);
        }
        mBuilder.setContentText("Downloading " + dao.getNameByUrl(mUrl));
        nm.notify(dao.getId(mUrl), mBuilder.build());

        RandomAccessFile out = new ProgressReportingRandomAccessFile(mTempFile, "rw");
        // The two-value publish reaches onProgressUpdate before any write progress, so the total
        // and status 1 are stored before the first percentage is computed.
        publishProgress(0, (int) mTotalSize);

        InputStream ins = response.getEntity().getContent();
        int read = copy(ins, out);

        // A short copy is an error unless it was interrupted; otherwise the bytes copied in this
        // run are returned, and onPostExecute treats that as success.
        if ((mPreviousFileSize + read) != mTotalSize && mTotalSize != 0 && !isInterrupt()) {
            throw new DownloadException(StatusCode.ERROR_DOWNLOAD_INTERRUPT);
        }
        return read;
    }

    /**
     * Returns -1 without closing anything if either stream is null; otherwise the finally block
     * closes the HTTP client, the file and the streams, whether the loop ends at end of stream, on
     * interrupt or on an I/O error.
     */
    private int copy(InputStream ins, RandomAccessFile out) throws IOException {

        if (ins == null || out == null) {
            return -1;
        }

        int read = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream bins = new BufferedInputStream(ins, BUFFER_SIZE);

        try {

            out.seek(mPreviousFileSize);

            int c = 0;

            while (!isInterrupt()) {
                c = ins.read(buffer, 0, BUFFER_SIZE);
                if (c == -1) {
                    break;
                }
                out.write(buffer, 0, c);

                read += c;
            }

        } finally {

            mHttpClient.close();
            mHttpClient = null;

            out.close();
            ins.close();

            bins.close();

        }

        return read;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getDownloadPercent() {
        return mDownloadPercent;
    }

    public long getDownloadSpeed() {
        return mDownloadSpeed;
    }

    public long getDownloadSize() {
        return mDownloadedSize + mPreviousFileSize;
    }

    /**
     * Counts the bytes written in this run and publishes the running total as a single value after
     * each write, which is how onProgressUpdate receives byte progress.
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        private int progress = 0;

        public ProgressReportingRandomAccessFile(File file, String mode)
                throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            progress += count;
            publishProgress(progress);
        }
    }

    /**
     * Called from onProgressUpdate and onPostExecute, so every callback runs on the main thread.
     */
    public static interface DownloadTaskListener {
        public void updateProgress(DownloadTask task);

        public void finishDownload(DownloadTask task);

        public void errorDownload(DownloadTask task, Throwable error);
    }

}
