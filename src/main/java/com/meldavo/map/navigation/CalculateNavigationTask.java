/*
 * Computes a navigation route off the UI thread while a blocking progress dialog covers the
 * screen, then redraws the route view on the UI thread. onPreExecute shows the dialog only when
 * both route endpoints are set, and doInBackground asks the route view to precalculate its path.
 * onPostExecute then dismisses the dialog and either shows a route-not-found toast or notifies the
 * delegate.
 */
package com.meldavo.map.navigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.map.MapViewFragment;

public class CalculateNavigationTask extends AsyncTask<Void, Void, Void> {

    Context                                                   context;
    MapNavigationRouteView                                    mapNavigationRouteView;
    ProgressDialog                                            dialog;

    /**
     * Notified only after a route was found; it may be null, in which case success is silent.
     */
    public MapViewFragment.CalculateNavigationTaskResponse    delegate = null;

    public CalculateNavigationTask(Context context, MapNavigationRouteView mapNavigationRouteView, MapViewFragment.CalculateNavigationTaskResponse delegate) {
        this.context = context;
        this.mapNavigationRouteView = mapNavigationRouteView;
        this.delegate = delegate;
        dialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Black));
        // Returning true consumes every key event, including Back, so together with the two
        // non-cancelable settings below the user cannot close the dialog while the path is
        // computed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mapNavigationRouteView != null) {
            mapNavigationRouteView.preCalculatePath();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(LocalizationManager.getString("loading"));
        // Without both endpoints the dialog stays hidden, though the background precalculation
        // still runs.
        if (mapNavigationRouteView != null
                && mapNavigationRouteView.getStartVertex() != null
                && mapNavigationRouteView.getEndVertex() != null) {
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog was never shown when an endpoint was missing, so isShowing guards the
        // dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (mapNavigationRouteView != null) {
            mapNavigationRouteView.invalidate();
            if (mapNavigationRouteView.routeNotFound) {
                Toast.makeText(context, LocalizationManager.getString("route_not_found"), Toast.LENGTH_SHORT).show();
            } else {
                if (delegate != null) {
                    delegate.onCalculateNavigationTaskResponseCompleted();
                }
            }
        }
    }
}
