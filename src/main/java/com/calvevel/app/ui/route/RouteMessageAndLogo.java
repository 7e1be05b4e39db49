/*
 * Shows the public transport coverage message in a dialog for SHOW_TIME milliseconds, with the
 * provider logo when a logo URL is given. The logo is fetched asynchronously through the resource
 * manager. Success shows the message with the bitmap, and failure falls back to the text-only
 * dialog. Without a URL, the text-only dialog is shown at once. A null message shows nothing,
 * whatever the logo URL.
 */
package com.calvevel.app.ui.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.dialog.DialogFix;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;

import java.util.Timer;
import java.util.TimerTask;

public class RouteMessageAndLogo {

  private static final int SHOW_TIME = 3500; // ms

  public void show(final Activity activity, final Context context,
      final String publicTransportsCoverageMessage, final String publicTransportsCoverageLogoUrl) {

    if (publicTransportsCoverageMessage != null) {

      if (publicTransportsCoverageLogoUrl != null) {
        // The activity is used only to look up the resource manager; the views and dialog are
        // built from context.
        ResourceManager resMng = ResourceManagerHelper.getResourceManager(activity);
        ResourceRequest resourceRequest =
            new ResourceRequest(Resource.ResourceType.BITMAP, publicTransportsCoverageLogoUrl);

        OnResource<Bitmap> listenerOnResource = new OnResource<Bitmap>() {

          @Override
          public void onResourceError(String key, ResourceRequest request, Exception exception) {
            createPublicTransportProviderView(context, publicTransportsCoverageMessage);
          }

          @Override
          public void onNewResource(String key, ResourceRequest request, Bitmap bitmap) {
            createPublicTransportProviderView(context, publicTransportsCoverageMessage, bitmap);
          }

        };

        resMng.getByCallback(context, resourceRequest, listenerOnResource);

      } else {
        // No logo so we display only text
        createPublicTransportProviderView(context, publicTransportsCoverageMessage);
      }
    }
  }

  private void createPublicTransportProviderView(final Context context, final String text) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.route_logo, null);
    ImageView image = (ImageView) layout.findViewById(R.id.image);
    // The layout's image view is set to GONE, so the text-only dialog leaves no space for a logo.
    image.setVisibility(View.GONE);

    setTextAndShow(context, layout, text);
  }

  private void createPublicTransportProviderView(final Context context, final String text,
      final Bitmap logo) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.route_logo, null);

    ImageView image = (ImageView) layout.findViewById(R.id.image);
    image.setImageBitmap(logo);

    setTextAndShow(context, layout, text);
  }


  private void setTextAndShow(final Context context, View layout, final String text) {
    TextView textView = (TextView) layout.findViewById(R.id.text);
    textView.setText(text);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(layout);
    // The back key cannot close the dialog; dismissal is left to the timer below.
    builder.setCancelable(false);
    final AlertDialog dialog = builder.create();
    dialog.show();

    // new Handler() binds to the looper of the thread running this method, so that thread must
    // have one. The timer fires on its own thread and posts the dismissal back through this
    // handler.
    final Handler handler = new Handler();
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      public void run() {
        // Cancelling inside the single run ends the timer thread once its task has fired.
        timer.cancel();
        handler.post(new Runnable() {
          public void run() {
            DialogFix.dismiss(dialog);
          }
        });
      }
    }, SHOW_TIME);
  }
}
