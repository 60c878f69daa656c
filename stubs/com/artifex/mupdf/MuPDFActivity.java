// Stand-in for the MuPDF viewer controller the map screen drives: finds the downloaded map file for a
// url, reads its page size in the background, then shows it in a ReaderView (no rendering) and
// broadcasts "pdf_loaded"; keeps the hot spots and puts the map's layer views over the page.
package com.artifex.mupdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.meldavo.MultiEventsApplication;
import com.meldavo.map.HotSpot;
import com.meldavo.map.MapViewFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFActivity {

    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private final Context context;
    private final ReaderView readerView;
    private final LayersAdapter adapter;
    private File file;
    private boolean pdfLoaded;

    public MuPDFActivity(Context context, MapViewFragment.OnReaderViewOnTouchFinished touchFinishedListener) {
        this.context = context;
        readerView = new ReaderView(context);
        readerView.touchFinishedListener = touchFinishedListener;
        adapter = new LayersAdapter();
    }

    public void setHotspotClickListener(OnClickHotspots listener) {
        readerView.hotspotListener = listener;
    }

    /**
     * The viewer for the map at this url, or null while the file is not on the device. A new file
     * is loaded in the background and "pdf_loaded" is broadcast when it is shown.
     */
    public View getView(String url) {
        if (url == null) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        File localFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/"
                + url.replace("?", "").replace(":", "").replace("%", "") + "." + extension);
        if (!localFile.exists() || localFile.length() == 0) {
            return null;
        }
        if (!localFile.equals(file)) {
            file = localFile;
            pdfLoaded = false;
            new LoadTask(localFile).execute(localFile);
        }
        return readerView;
    }

    public ReaderView getPdfReaderView() {
        return readerView;
    }

    public void clearAllHotSpots() {
        readerView.hotSpots.clear();
    }

    public void addHotSpot(HotSpot hotSpot) {
        readerView.hotSpots.add(hotSpot);
    }

    public boolean isPDFLoaded() {
        return pdfLoaded;
    }

    public void setPDFLoaded(boolean pdfLoaded) {
        this.pdfLoaded = pdfLoaded;
    }

    public void onDestroyPdfViewer() {
        file = null;
        if (readerView.getParent() != null) {
            ((ViewGroup) readerView.getParent()).removeView(readerView);
        }
        readerView.removeAllViews();
        readerView.hotSpots.clear();
        readerView.hotspotListener = null;
        readerView.touchFinishedListener = null;
    }

    /**
     * Zooms to the normalized rectangle (left, top, right, bottom) and centres it.
     */
    public void setCenterAndScale(RectF rect) {
        readerView.setCenterAndScale(rect);
    }

    public LayersAdapter getAdapter() {
        return adapter;
    }

    /**
     * Puts the map's layers over the page, each sized to the page at the current zoom; later
     * layers lie on top.
     */
    public class LayersAdapter {

        public void setNavigationView(View view) {
            readerView.addView(view);
        }

        public void addBoothLogosToGroupView(View view) {
            readerView.addView(view);
        }

        public void addBoothTitlesToGroupView(View view) {
            readerView.addView(view);
        }

        public void addFavoriteBoothsToGroupView(View view) {
            readerView.addView(view);
        }

        public void addVenueBoothsToGroupView(View view) {
            readerView.addView(view);
        }

        public void addMarkerLayerToGroupView(View view) {
            readerView.addView(view);
        }
    }

    private class LoadTask extends AsyncTask<File, Void, float[]> {

        private final File loading;

        LoadTask(File loading) {
            this.loading = loading;
        }

        @Override
        protected float[] doInBackground(File... files) {
            return readPageSize(files[0]);
        }

        @Override
        protected void onPostExecute(float[] size) {
            // A newer file or the end of the viewer makes this result stale.
            if (loading.equals(file)) {
                readerView.setPageSize(size[0], size[1]);
                pdfLoaded = true;
                context.sendBroadcast(new Intent("pdf_loaded").setPackage(context.getPackageName()));
            }
        }
    }

    /**
     * The first /MediaBox of a PDF, else the pixel size of an image map, else A4 (in points).
     */
    private static float[] readPageSize(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            String tail = "";
            int count;
            while ((count = in.read(buffer)) != -1) {
                String text = tail + new String(buffer, 0, count, StandardCharsets.ISO_8859_1);
                Matcher matcher = MEDIA_BOX.matcher(text);
                if (matcher.find()) {
                    float width = Math.abs(Float.parseFloat(matcher.group(3)) - Float.parseFloat(matcher.group(1)));
                    float height = Math.abs(Float.parseFloat(matcher.group(4)) - Float.parseFloat(matcher.group(2)));
                    if (width > 0 && height > 0) {
                        return new float[] {width, height};
                    }
                    break;
                }
                // A box split across two reads is found in the next round.
                tail = text.substring(Math.max(0, text.length() - 128));
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return new float[] {options.outWidth, options.outHeight};
        }
        return new float[] {595f, 842f};
    }
}
