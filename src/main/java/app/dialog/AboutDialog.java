/*
 * Builds an About dialog from an inflated layout. It shows a composed version string and wires
 * views to send a support email, toggle a details panel, open a privacy-policy page and start the
 * rate flow through RateClickListener. The version string is built once in onCreateDialog and kept
 * in appVersion so the email handler can reuse it. showInfoDialog is where the rate flow ends, and
 * it shows its message only if the fragment still has a context.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;

import app.pressure.ViewColorUtils;

public class AboutDialog extends DialogFragment {
   /**
    * Keeps its initial empty value if reading the package info fails, so the version view and the
    * email body then carry no version.
    */
   private String appVersion = "";
   private int clickCount = 0;
   /**
    * Tracks the toggle state of the details view; each tap on the details link flips it.
    */
   private boolean detailsVisible = false;

   private static void dismissDialog(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   /**
    * Called back at the end of the rate flow. The About dialog is already dismissed by then, so
    * the fragment may have no context, and the null check then skips showing anything. The dialog
    * is not cancelable, so only its positive button closes it.
    */
   final void showInfoDialog() {
      Context context = this.getContext();
      if (context != null) {
         androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
         builder.setCancelable(false);
         builder.setMessage(context.getResources().getString(2131886249));
         builder.setPositiveButton(context.getString(2131886566), (dialog, which) -> {
            dismissDialog(dialog, which);
         });
         builder.create().show();
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      super.onCreateDialog(savedInstanceState);
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getActivity(), ViewColorUtils.getThemeResId(this.getActivity()));
      builder.setNegativeButton(this.getString(2131886257), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      View view = this.getActivity().getLayoutInflater().inflate(2131492942, null);
      VersionInfo adsVersion = MobileAds.getVersion();
      // Wraps the ads SDK major and minor version in underscores; for example, major 22 and minor
      // 6 give "_22.6_".
      String adsVersionText = "_" + adsVersion.getMajorVersion() + "." + adsVersion.getMinorVersion() + "_";

      try {
         // Joins the package versionName, an integer resource and a string resource with dots,
         // then appends the ads suffix and a fixed tail. Any exception skips the assignment and
         // leaves appVersion as it was.
         this.appVersion = "v " + this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionName + "." + this.getContext().getResources().getInteger(2131361796) + "." + this.getContext().getResources().getString(2131886390) + adsVersionText + "7.1.1";
      } catch (Exception e) {
         e.printStackTrace();
      }

      ((TextView)view.findViewById(2131296274)).setText(this.appVersion);
      ((TextView)view.findViewById(2131296271)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            // ACTION_SEND with the message/rfc822 type targets email apps. The body puts the app
            // name, version, Android release and device model below a separator line, so each
            // report carries device details.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("message/rfc822");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{AboutDialog.this.getContext().getString(2131886413)});
            intent.putExtra("android.intent.extra.TEXT", "\n\n--------------------------------------------------\nAPP: " + AboutDialog.this.getContext().getString(2131886141) + " v." + AboutDialog.this.appVersion + "\nVersion: " + Build.VERSION.RELEASE + "\nModel: " + Build.MODEL);
            AboutDialog.this.startActivity(Intent.createChooser(intent, ""));
         }
      });
      View detailsView = view.findViewById(2131296494);
      ((TextView)view.findViewById(2131296493)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            AboutDialog dialog = AboutDialog.this;
            dialog.detailsVisible = !dialog.detailsVisible;
            // 0 and 8 are View.VISIBLE and View.GONE, so hidden details take no layout space.
            detailsView.setVisibility(AboutDialog.this.detailsVisible ? 0 : 8);
         }
      });
      TextView linkView = view.findViewById(2131296275);
      linkView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            AboutDialog.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://policy.example/privacypolicy/?dev=Sample%20Apps&app=Barometer")));
         }
      });
      // OR-ing 8 (Paint.UNDERLINE_TEXT_FLAG) underlines the link while keeping the existing paint
      // flags.
      linkView.setPaintFlags(linkView.getPaintFlags() | 8);
      linkView = view.findViewById(2131296276);
      // The same variable is reused for the rate link, which gets the same underline on the next
      // line.
      linkView.setOnClickListener(new RateClickListener(this));
      linkView.setPaintFlags(linkView.getPaintFlags() | 8);

      view.findViewById(2131296272).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            AboutDialog dialog = AboutDialog.this;
            ++dialog.clickCount;
            int count = dialog.clickCount;
         }
      });
      builder.setView(view);
      return builder.create();
   }
}
