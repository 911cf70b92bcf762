/*
 * Shows a dialog promoting other games: a large image with the name and description of the current
 * application, above a row of thumbnails that change which application is current. setApplication
 * reads the current application from the AppList singleton each time it runs. The thumbnails come
 * from the list given to setGames or, if none was given, from AppList. Tapping the large image or
 * the Download button opens a market page for the current application, or its web URL if that
 * fails. setGames has effect only if called before the dialog is created.
 */
package com.lormemex.libaddview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppListDialog extends DialogFragment {

	/**
	 * Both stay null unless setGames is called, and onCreateDialog then falls back to AppList.
	 */
	private OurGames mGames = null;
	private Applications mApplications = null;
	
	/**
	 * These views are looked up in onCreateDialog, so setApplication can only run after that
	 * lookup.
	 */
	private View mainLayout;
	
	private ImageView mainImage;
	
	private TextView nameText;
	
	private TextView descriptionText;
	
	private View thumbNailScroll;
	
	private LinearLayout thumbNailLayout;
	
	/**
	 * games must not be null; its list is kept by reference, not copied, so later changes to it
	 * show here.
	 */
	public void setGames(OurGames games) {
		mGames = games;
		mApplications = new Applications(mGames.applications);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = null;
		
		// The themed builder is used only from API 22 on, and older devices get the default dialog
		// theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			builder = new AlertDialog.Builder(getActivity(), R.style.AppListDialogTheme);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.app_list, null);
        
        builder.setView(view).setPositiveButton("Download", new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int id) {
                	AppListDialog.this.onDownloadClick();
                }
            })
            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog, int id) {
						AppListDialog.this.getDialog().cancel();
                    }
                }).setTitle("Games from us, Enjoy!");
        
        mainLayout = view.findViewById(R.id.mainLayout);
        mainImage = view.findViewById(R.id.appImage);
        nameText = view.findViewById(R.id.nameText);
        descriptionText = view.findViewById(R.id.descriptionText);
        thumbNailScroll = view.findViewById(R.id.thumbNailScroll);
        thumbNailLayout = view.findViewById(R.id.thumbNailLayout);
        
        mainImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onDownloadClick();
				}
			});
        
        // Fills the main area before the thumbnails are built, so the dialog opens on the current
        // application.
        setApplication();

        Applications applications = mApplications;
        
        if (applications == null) {
        	applications = AppList.instance().applications();
        }
        
        if (applications != null && applications.applications.size() > 0) {
	        for (int i = 0; i < applications.applications.size(); ++i) {
	        	ImageView image = new ImageView(getActivity());
	        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        	image.setImageBitmap(applications.applications.get(i).mBitmap);
	        	image.setLayoutParams(layoutParams);
	        	// The 5 px padding shows the white background as a frame around each cropped
	        	// thumbnail.
	        	image.setPadding(5, 5, 5, 5);
	        	image.setAdjustViewBounds(true);
	        	image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        	image.setBackgroundColor(Color.WHITE);
	        	thumbNailLayout.addView(image);
	        	
	        	// A copy of the loop index for the listener; a tap makes that position current in
	        	// AppList and redraws the main area.
	        	final int currentIndex = i;
	        	image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AppList.instance().setCurrentApplication(currentIndex);
							setApplication();
						}
					});
	        }
	        
			final AlertDialog dialog = builder.create();
			// Once the dialog is shown, the positive button's listener is replaced so Download
			// opens the store without closing the dialog. The builder's listener would dismiss the
			// dialog after it fired.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialogInterface) {
						Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						button.setOnClickListener(new Button.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppListDialog.this.onDownloadClick();
								}
							});
					}
				});
			return dialog;
        } else {
        	// Nothing to list: close without showing a dialog
        	setShowsDialog(false);
        	dismiss();
        	return null;
        }
    }
	
	private void setApplication() {
        Application app = AppList.instance().application();
		// With no current application, the views keep whatever they showed before.
		if (app == null) {
			return;
		}
		
        // A missing bitmap keeps the previous image.
        if (app.mBitmap != null) {
	        mainImage.setImageBitmap(app.mBitmap);
        }
        
        nameText.setText(app.name);
		
		descriptionText.setText(app.description);
		
		// parseColor throws IllegalArgumentException unless backgroundColor is a recognised colour
		// string such as "#RRGGBB". The same colour is applied to all six views.
		mainLayout.setBackgroundColor(Color.parseColor(app.backgroundColor));
		mainImage.setBackgroundColor(Color.parseColor(app.backgroundColor));
		nameText.setBackgroundColor(Color.parseColor(app.backgroundColor));
		descriptionText.setBackgroundColor(Color.parseColor(app.backgroundColor));
		thumbNailScroll.setBackgroundColor(Color.parseColor(app.backgroundColor));
		thumbNailLayout.setBackgroundColor(Color.parseColor(app.backgroundColor));
	}
	
	private void onDownloadClick() {
        Application app = AppList.instance().application();
        String packageName = app.packageName;
		String inhouseReferer = "utm_source%3Dinhouseadd";
        // The referrer is joined with "&", so app.url must already contain a query string.
        String urlWithReferer = app.url + "&referrer=" + inhouseReferer;
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=" + inhouseReferer)));
        }
        catch (ActivityNotFoundException anfe)
        {
            // Reached when no activity handles market: URIs. If the web URL also has no handler,
            // that exception is not caught here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( urlWithReferer )));
        }		
	}
	
	
	/**
	 * Committing with state loss allowed lets the dialog be added even after the activity has
	 * saved its state. It goes on the back stack, and any exception is swallowed, which leaves the
	 * dialog unshown.
	 */
	public void showOverride(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag).addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }catch(Exception e) {
        }
    }

}
